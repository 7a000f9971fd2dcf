/*
 * Serves one accepted client whose channel comes from a selector key. send queues data and adds
 * write interest to the key. render is called repeatedly: it reads incoming messages, flushes
 * queued output, and returns the key to read-only interest once the output is drained. Any failure
 * or lost connection cancels the key and clears active.
 */
package com.renrevex.ge.messenger.types;

import com.renrevex.ge.Ge;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class ServerSocketMessenger extends SocketMessenger {
	private final SelectionKey key;
	private final InetAddress address;
	private boolean connected;
	
	public ServerSocketMessenger(SelectionKey key) {
		this.key = key;
		socketChannel = (SocketChannel) key.channel();
		// Captured once so that toString and the disconnect log still name the client after the
		// channel closes.
		address = socketChannel.socket().getInetAddress();
		connected = true;
	}

	@Override
	protected void onConnectionProblem(Exception e) {
		connected = false;
		active = false;
	}
	
	@Override
	protected void onConnectionRequired() {
		// Only marks the connection as lost; the next render takes the else branch, which cancels
		// the key.
		connected = false;
	}
	
	@Override
	public synchronized void send(int dataType, Object data) {
		super.send(dataType, data);
		try {
			// Signal it can write
			key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
		}
		catch (CancelledKeyException e) {
			// The key was cancelled, so the client is gone
			connected = false;
		}
	}

	@Override
	public void render() {
		if (connected && socketChannel.isConnected()) {
			active = true;
			try {
				read();
				if (needsFlush) {
					int remaining = write();
					// Write interest stays on while bytes remain queued, so the selector reports
					// the channel again when it can take more.
					if (remaining > 0) {
						key.interestOps(SelectionKey.OP_WRITE | SelectionKey.OP_READ);
					}
					else {
						key.interestOps(SelectionKey.OP_READ);
					}
				}
			} catch (Throwable e) {
				Ge.log.v("Server error: " + e.getClass().getName() + ": " + e.getMessage());
				
				connected = false;
				active = false;
				key.cancel();
			}
		}
		else {
			Ge.log.v("Server - Client disconnected: " + address);
			key.cancel();
			active = false;
		}
	}

	@Override
	public void close() {
		Ge.log.v("ServerSocketMessenger.close()");
		active = false;
		connected = false;
		try { socketChannel.close(); } catch (IOException e) { e.printStackTrace(); }
	}
	
	@Override
	public String toString() {
		return "ServerSocketMessenger:" + address;
	}
}
