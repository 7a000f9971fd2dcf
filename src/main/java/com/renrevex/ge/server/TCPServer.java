/*
 * Runs a non-blocking TCP server on a tick loop. run calls render with the interval in seconds and
 * then sleeps. On the first tick, render binds the listening socket. After that it tries one
 * accept each time about five seconds of dt has built up. Each accepted channel is wrapped in a
 * ServerSocketMessenger and attached to its key on messengerSelector. Messengers are then
 * rendered, either only those whose keys are ready or every entry in clients, and any inactive
 * ones are dropped. stop closes the clients and both selectors.
 */
package com.renrevex.ge.server;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Serializers;
import com.renrevex.ge.messenger.Dispatchers;
import com.renrevex.ge.messenger.Messenger;
import com.renrevex.ge.messenger.types.ServerSocketMessenger;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Set;

public class TCPServer implements Server
{
	/**
	 * Holds each accepted messenger until it turns inactive or stop clears it.
	 */
	public final ArrayList<ServerSocketMessenger> clients;

	private ServerSocketChannel socket;
	private final int port;
	/**
	 * The field is volatile, so a stop from another thread ends run's loop after the current
	 * sleep.
	 */
	private volatile boolean running;
	private final Serializers serializers;
	private final Dispatchers dispatchers;
	private final boolean useSelector;
	private boolean connectionRequired;
	private Selector selector;
	private Selector messengerSelector;
	/**
	 * Seconds of dt summed since the last accept attempt.
	 */
	private float acceptTimer;
	private long interval;

	public TCPServer(int port, Serializers serializers, Dispatchers dispatchers, boolean useSelector)
	{
		this.port = port;
		this.serializers = serializers;
		this.dispatchers = dispatchers;
		this.useSelector = useSelector;
		this.clients = new ArrayList<ServerSocketMessenger>();
		this.connectionRequired = true;
		setInterval(10);
	}

	@Override
	public void setInterval(long tickIntervalMillis)
	{
		interval = tickIntervalMillis;
	}

	@Override
	public void stop()
	{
		running = false;
		for (ServerSocketMessenger client : clients) client.close();
		clients.clear();
		if (socket != null)
		{
			try
			{
				socket.close();
				// A non-null socket means render opened selector first, so selector is set here.
				selector.close();
				if (messengerSelector != null) messengerSelector.close();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			Ge.log.i("Server Closed");
		}
	}

	@Override
	public boolean isServing()
	{
		return socket != null && socket.isOpen();
	}

	@Override
	public void run()
	{
		running = true;
		Ge.log.i("Server Starting...");
		while (running)
		{
			// Here dt is in seconds, so the default 10 ms interval gives 0.01.
			render(interval / 1000f);
			try
			{
				Thread.sleep(interval);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				running = false;
			}
		}
		Ge.log.i("Server Stopped");
	}

	@Override
	public void render(float dt)
	{
		if (connectionRequired)
		{
			try
			{
				// Close what a failed attempt left open
				if (selector != null) selector.close();
				if (socket != null) socket.close();
				selector = Selector.open();
				socket = ServerSocketChannel.open();
				socket.socket().bind(new InetSocketAddress(port));
				// The channel must be non-blocking before register, or register throws.
				socket.configureBlocking(false);
				socket.register(selector, SelectionKey.OP_ACCEPT);
				messengerSelector = Selector.open();

				connectionRequired = false;
				Ge.log.i("Server Listening on port " + port);
			}
			catch (BindException e)
			{
				Ge.log.e(e.getMessage() + " - Sleeping for 10s...");
				try
				{
					Thread.sleep(10_000L);
				}
				catch (InterruptedException ignored)
				{}
				// retry binding on the next tick
				return;
			}
			catch (IOException e)
			{
				Ge.log.e("Unable to start server: " + e.getMessage() + " - Stopping...");
				running = false;
				return;
			}
		}

		try
		{
			acceptTimer += dt;
			// With 10 ms ticks, about 500 ticks pass between accept attempts, and each attempt
			// takes at most one pending client.
			if (acceptTimer > 5f)
			{
				acceptTimer = 0f;
				SocketChannel client = socket.accept();
				if (client != null)
				{
					Ge.log.v("Server - Client accepted: " + client.socket().getInetAddress());
					client.configureBlocking(false);
					SelectionKey clientKey = client.register(messengerSelector, SelectionKey.OP_READ | SelectionKey.OP_WRITE);
					ServerSocketMessenger messenger = new ServerSocketMessenger(clientKey);
					messenger.setDispatchers(dispatchers);
					messenger.setSerializers(serializers);
					// The attachment lets the selector loop find the messenger from its key.
					clientKey.attach(messenger);
					clients.add(messenger);
					onClientConnected(messenger);
				}
			}

			if (useSelector)
			{
				// selectNow never blocks, so messengers whose keys are not ready are skipped this
				// tick.
				messengerSelector.selectNow();
				Set<SelectionKey> selectedKeys = messengerSelector.selectedKeys();
				for (SelectionKey key : selectedKeys)
				{
					Messenger messenger = (Messenger) key.attachment();
					messenger.render();
					if (!messenger.active)
					{
						onClientDisconnected(messenger);
						clients.remove(messenger);
						messenger.close();
						key.cancel();
					}
				}
			}
			else
			{
				for (int i = 0, size = clients.size(); i < size; i++)
				{
					Messenger messenger = clients.get(i);
					messenger.render();
					if (!messenger.active)
					{
						onClientDisconnected(messenger);
						messenger.close();
						clients.remove(i);
						// Removing shifts later entries down one place. For example, with 5
						// clients and a removal at index 2, the next pass uses i = 2 with size 4,
						// so no client is skipped.
						i--;
						size--;
					}
				}
			}

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * This hook is empty. render calls it before closing the messenger, just as onClientConnected
	 * is called after a messenger is added.
	 */
	@Override
	public void onClientDisconnected(Messenger client)
	{

	}

	@Override
	public void onClientConnected(Messenger client)
	{

	}
}
