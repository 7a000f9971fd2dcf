/*
 * Applies an action message: it gets or creates the acting entity, and its target when targetId is
 * non-negative, then lets the actor react.
 */
package com.pridanix.client.dispatcher.action;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Act;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

public class ReactDispatcher implements Dispatcher<Act> {
	@Override
	public void dispatch(Messenger messenger, int type, Act act) {
		// A negative targetId means the action has no target, and null is passed on.
		Entity target = act.targetId >= 0 ? C.entities.getOrCreate(act.targetId) : null;
		Entity e = C.entities.getOrCreate(act.id);
		e.react(act.action, target);
	}
}
