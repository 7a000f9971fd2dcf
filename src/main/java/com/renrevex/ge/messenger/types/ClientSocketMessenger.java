/*
 * Client side of a socket messenger that connects to a fixed host and port from render, then reads
 * and flushes on each later call. A connection problem drops the channel and sets
 * connectionRequired, so the next render reconnects. A failed connect closes the channel and skips
 * the next 1000 render calls before trying again. The optional listener is told about each
 * connection problem.
 */
package com.renrevex.ge.messenger.types;

import com.renrevex.ge.Ge;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

public class ClientSocketMessenger extends SocketMessenger {
	private int ticks;
	private boolean connectionRequired = true;
	private final String host;
	private final int port;
	private final Listener listener;
	
	public ClientSocketMessenger(String host, int port) {
		this(host, port, null);
	}
	
	public ClientSocketMessenger(String host, int port, Listener listener) {
		this.host = host;
		this.port = port;
		this.listener = listener;
	}
	
	@Override
	protected void onConnectionProblem(Exception e) {
		connectionRequired = true;
		if (socketChannel != null) {
			try {
				if (socketChannel.isOpen()) socketChannel.close();
			} catch (IOException e1) {
				// Ignored, the channel is dropped anyway
			}
			socketChannel = null;
		}
		Ge.log.e("Connection problem on " + host + ":" + port + " - " + e.getClass().getSimpleName() + ": " + e.getMessage(), e);
		if (listener != null) listener.onConnectionError(e);
	}

	@Override
	protected void onConnectionRequired() {
		connectionRequired = true;
	}
	
	@Override
	public void render() {
		if (ticks > 0) {
			ticks--;
		}
		else {
			if (connectionRequired) {
				try {
					if (socketChannel == null) {
						socketChannel = SocketChannel.open();
						socketChannel.configureBlocking(false);
						socketChannel.socket().setReceiveBufferSize(20000);
					}
					socketChannel.connect(new InetSocketAddress(host, port));
					// The channel is non-blocking, but this loop sleeps 500 ms at a time until the
					// connect completes, so render blocks its caller while connecting.
					while (!socketChannel.finishConnect()) {
						Thread.sleep(500);
					} 
					Ge.log.v("Client connected to " + host + ":" + port);
					connectionRequired = false;
				}
				catch (Exception e) {
					Ge.log.e("Unable to connect to " + host + ":" + port + " - " + e.getClass().getSimpleName() + ": " + e.getMessage());
					close();
					ticks = 1000;
					return;
				}
			}
			read();
			if (needsFlush) {
				write();
			}
		}
	}

	@Override
	public void close() {
		if (socketChannel != null) {
			try {
				// Marking the connection as required lets a later render reopen it.
				connectionRequired = true;
				socketChannel.close();
				socketChannel = null;
				Ge.log.v("Client disconnected");
			} catch (IOException e) {
				Ge.log.e("Client closing error", e);
			}
		}
	}
	
	public interface Listener {
		public void onConnectionError(Exception e);
	}
}
