/*
 * Answers a client's request for one entity. If the entity exists and is active, all of its states
 * are sent back. Otherwise a Leave for that id is sent so the client drops it.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.session.Leave;
import com.pridanix.api.world.EntityQuery;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.api.M;

public class EntityQueryDispatcher implements Dispatcher<EntityQuery> {
	
	/**
	 * A single Leave is reused for every reply, so its fields are overwritten on each call.
	 */
	private final Leave leave = new Leave();
	
	@Override
	public void dispatch(Messenger messenger, int dataType, EntityQuery data) {
		if (S.isSigned(messenger, data.id, "EntityQueryDispatcher") == null) {
			return;
		}
		
		// Ids of zero or below are ignored and get no reply.
		if (data.entityId <= 0) {
			return;
		}
		
		Entity entity = S.world.entities.get(data.entityId);
		if (entity == null || !entity.isActive()) {
			// tell the client the entity is gone
			leave.charId = data.entityId;
			leave.userId = 0;
			messenger.send(M.LEAVE, leave);
			return;
		}
		
		entity.longCycleTime = 0;
		entity.sendAllStates(messenger);
	}

}
