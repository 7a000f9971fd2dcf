/*
 * On a leave message, ends the session and returns to the main screen if the local player left;
 * otherwise removes the departed entity.
 */
package com.pridanix.client.dispatcher.session;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.session.Leave;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.screen.MainScreen;

public class LeaveDispatcher implements Dispatcher<Leave> {
	@Override
	public void dispatch(Messenger messenger, int type, Leave leave) {
		if (C.session != null) {
			if (leave.charId == C.playerId) {
				C.session.onLeave(false);
				C.game.setScreen(new MainScreen());
			}
			else {
				if (C.entities != null) {
					// get rather than getOrCreate, so an id the client never saw does not create
					// an entity only to remove it.
					Entity e = C.entities.get(leave.charId);
					if (e != null) {
						e.remove();
					}
				}
			}
		}
	}
}
