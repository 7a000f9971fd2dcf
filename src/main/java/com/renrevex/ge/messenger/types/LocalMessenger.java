package com.renrevex.ge.messenger.types;

import com.renrevex.ge.messenger.Dispatchers;
import com.renrevex.ge.messenger.Messenger;

public class LocalMessenger extends Messenger {
	private final Dispatchers serverDispatchers;
	private final Messenger response;
	
	public LocalMessenger(Dispatchers serverDispatchers) {
		this.serverDispatchers = serverDispatchers;
		// Replies sent through this messenger are dispatched straight back to the outer
		// messenger's dispatchers, so each exchange runs synchronously on one thread.
		this.response = new Messenger() {
			
			@Override
			public void send(int type, Object data) {
				LocalMessenger.this.dispatch(type, data);
			}
			
			@Override
			public void render() {
				// This automatically dispatches when an object is sent, so nothing to do here.
			}
			
			@Override
			public void close() {
				// Nothing to do here.
			}
		};
	}

	@Override
	public void send(int type, Object data) {
		// Dispatches immediately, so no render or buffering is involved.
		serverDispatchers.get(type).dispatch(response, type, data);
	}

	@Override
	public void close() {
		// Nothing to do here
	}

	@Override
	public void render() {
		// Also nothing to do here
	}
}
