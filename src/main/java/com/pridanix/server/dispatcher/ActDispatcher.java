/*
 * Handles a player's Act message. It checks the sender's session, looks up the target entity,
 * checks that the target's dna allows the action, and then routes the act to the acting player's
 * TaskManager.
 */
package com.pridanix.server.dispatcher;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.server.task.TaskManager;
import com.pridanix.server.util.Log;
import com.pridanix.types.Action;

public class ActDispatcher implements Dispatcher<Act> {

	private final String dispatcherName = getClass().getSimpleName();

	@Override
	public void dispatch(Messenger messenger, int dataType, Act data) {
		Session session = S.isSigned(messenger, data.id, dispatcherName);
		if(session == null) return;

		Entity player = session.player;
		
		Entity entity = S.entity(data.targetId);
		if (entity == null || !entity.active) {
			Log.notFound(getClass(), player, data.targetId);
			return;
		}
		
		// Bitmask test: every bit of data.action must also be set in the target's dna.actions. For
		// example, actions 0b0110 with action 0b0010 passes, but action 0b1001 fails.
		if ((entity.dna.actions & data.action) != data.action) {
			Log.e(getClass(), player, " can't act on ", entity);
			return;
		}

		TaskManager tasks = player.taskManager;
		// Actions other than VIEW, PICK, SWITCH and ROTATE pass every check above but do nothing,
		// and nothing is logged.
		if (data.action == Action.VIEW) {
			tasks.view(data);
		} else if (data.action == Action.PICK) {
			tasks.pick(data);
		} else if (data.action == Action.SWITCH) {
			tasks.switchDna(data);
		} else if (data.action == Action.ROTATE) {
			tasks.rotate(data);
		}

	}

}
