/*
 * Copies each incoming world state into the vision's own world state and mirrors its time as the
 * time of day; ignored while vision is null.
 */
package com.pridanix.client.dispatcher.world;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.world.WorldState;
import com.pridanix.client.C;

public class WorldStateDispatcher implements Dispatcher<WorldState> {

	@Override
	public void dispatch(Messenger msg, int type, WorldState data) {
		if (C.vision != null) {
			WorldState.copy(data, C.vision.worldState);
			C.vision.timeOfTheDay = data.time;
		}
	}

}
