/*
 * Applies a received LifeState to the client entity with the same id, creating that entity first
 * if none exists yet.
 */
package com.pridanix.client.dispatcher.state;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.state.LifeState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class LifeStateDispatcher implements Dispatcher<LifeState> {

	@Override
	public void dispatch(Messenger msg, int type, LifeState data) {
		Entity entity = C.entities.getOrCreate(data.id);
		entity.setLifeState(data);
	}

}
