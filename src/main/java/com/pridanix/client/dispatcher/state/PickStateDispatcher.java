/*
 * Stores each incoming pick state on the client entity with the same id, obtained through
 * getOrCreate.
 */
package com.pridanix.client.dispatcher.state;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.state.PickState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class PickStateDispatcher implements Dispatcher<PickState> {

	@Override
	public void dispatch(Messenger msg, int type, PickState data) {
		Entity entity = C.entities.getOrCreate(data.id);
		entity.setPickState(data);
	}

}
