/*
 * Forwards a Craft request from a signed-in player to that player's TaskManager; unsigned senders
 * are dropped without a reply.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Craft;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

public class CraftDispatcher implements Dispatcher<Craft> {
	
	private final String dispatcherName = getClass().getSimpleName();
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Craft data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;
		
		Entity player = session.player;
		player.taskManager.craft(data);
	}

}
