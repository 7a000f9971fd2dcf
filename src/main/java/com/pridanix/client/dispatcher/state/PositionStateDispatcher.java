/*
 * Applies a received PositionState to the client entity with the same id, creating that entity
 * first if none is known yet.
 */
package com.pridanix.client.dispatcher.state;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.state.PositionState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class PositionStateDispatcher implements Dispatcher<PositionState> {

	@Override
	public void dispatch(Messenger msg, int type, PositionState data) {
		Entity entity = C.entities.getOrCreate(data.id);
		entity.setPositionState(data);
	}

}
