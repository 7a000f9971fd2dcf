/*
 * Applies a received DnaState to the client entity with its id, creating that entity first if
 * needed.
 */
package com.pridanix.client.dispatcher.state;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.state.DnaState;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class DnaStateDispatcher implements Dispatcher<DnaState> {

	@Override
	public void dispatch(Messenger msg, int type, DnaState data) {
		Entity entity = C.entities.getOrCreate(data.id);
		entity.setDnaState(data);
	}

}
