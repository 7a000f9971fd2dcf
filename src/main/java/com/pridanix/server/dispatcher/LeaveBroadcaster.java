/*
 * Handles a player leaving. After checking that the sender is signed in as data.charId, it
 * broadcasts the Leave to all sessions and then releases the session.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.Ge;
import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.session.Leave;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

public class LeaveBroadcaster implements Dispatcher<Leave> {

	private final String dispatcherName = getClass().getSimpleName();

	@SuppressWarnings("null")
	@Override
	public void dispatch(Messenger messenger, int dataType, Leave data) {
		Session session = S.isSigned(messenger, data.charId, dispatcherName);
		if(session == null) return;
		Entity player = session.player;

		// The broadcast and log run before S.sessions.leave, while the session and its player are
		// still bound.
		S.sessions.broadcast(dataType, data);
		Ge.log.v("Player leaving: "+player.session.username);
		S.sessions.leave(session);

	}

}
