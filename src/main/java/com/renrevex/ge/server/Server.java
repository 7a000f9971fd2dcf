package com.renrevex.ge.server;

import com.renrevex.ge.messenger.Messenger;

/** A server ticked by render, or run on its own thread at the given interval. */
public interface Server extends Runnable {

	void setInterval(long tickIntervalMillis);

	void stop();

	boolean isServing();

	void render(float dt);

	void onClientDisconnected(Messenger client);

	void onClientConnected(Messenger client);
}
