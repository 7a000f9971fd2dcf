/*
 * Applies a server pause message: it stores the flag in C.paused and mirrors it to the HUD when
 * one exists.
 */
package com.pridanix.client.dispatcher.session;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.session.Pause;
import com.pridanix.client.C;

public class PauseDispatcher implements Dispatcher<Pause> {
	@Override
	public void dispatch(Messenger messenger, int type, Pause pause) {
		C.paused = pause.paused;
		if (C.hud != null) {
			C.hud.setPaused(pause.paused);
		}
	}
}
