/*
 * Passes a signed-in player's Move to that player's TaskManager; other senders are ignored.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Move;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

public class MoveDispatcher implements Dispatcher<Move> {
	
	private final String dispatcherName = getClass().getSimpleName();
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Move data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;
		
		Entity player = session.player;
		player.taskManager.move(data);
		
	}

}
