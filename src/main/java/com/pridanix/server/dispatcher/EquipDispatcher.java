/*
 * Forwards an Equip request from a signed-in player to that player's TaskManager; unsigned senders
 * get no reply.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Equip;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;

public class EquipDispatcher implements Dispatcher<Equip> {
	
	private final String dispatcherName = getClass().getSimpleName();
	
	@Override
	public void dispatch(Messenger messenger, int dataType, Equip data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;
		
		Entity player = session.player;
		player.taskManager.equip(data);
	}

}
