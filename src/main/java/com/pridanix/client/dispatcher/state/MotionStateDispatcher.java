/*
 * Applies a received MotionState to the client entity with the same id, creating that entity first
 * if none exists yet.
 */
package com.pridanix.client.dispatcher.state;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.state.MotionState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class MotionStateDispatcher implements Dispatcher<MotionState> {

	@Override
	public void dispatch(Messenger msg, int type, MotionState data) {
		Entity entity = C.entities.getOrCreate(data.id);
		entity.setMotionState(data);
	}

}
