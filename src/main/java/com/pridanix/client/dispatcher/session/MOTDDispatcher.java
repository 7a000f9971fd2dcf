/*
 * Shows the message of the day when this message arrives; the payload is ignored, and nothing
 * happens before a HUD exists.
 */
package com.pridanix.client.dispatcher.session;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.Identifiable;
import com.pridanix.client.C;

public class MOTDDispatcher implements Dispatcher<Identifiable> {
	@Override
	public void dispatch(Messenger messenger, int type, Identifiable data) {
		if (C.hud != null) {
			C.hud.showMessageOfTheDay();
		}
	}
}
