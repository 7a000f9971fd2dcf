/*
 * Server task: init only checks that the target exists and starts a walk when it is out of range.
 * execute, called each update, turns the target by ANGLE once the actor is in range and ends; it
 * also ends at once when the target is gone.
 */
package com.pridanix.server.task;

import com.pridanix.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

/**
 * Walks to the target and turns it a quarter; the actor remembers the new rotation for the items
 * it crafts next.
 */
public class RotateTask implements Task<Act> {

	private static final int ANGLE = 90;

	private Entity target;

	@Override
	public boolean init(Entity actor, Act request) {
		boolean result = false;
		target = S.entity(request.targetId);

		if (target == null) {
			Log.notFound(getClass(), actor, request.targetId);
		} else {
			if (!actor.inActionRange(target)) {
				actor.move(target.posX, target.posY, true);
			}
			result = true;
		}
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		boolean result = false;

		if (!target.active) {
			result = true;
		} else if (actor.inActionRange(target)) {
			target.rotate(ANGLE);
			// Read after rotate, so the actor keeps the target's resulting rotation rather than
			// the one it had before.
			actor.lastAppliedRotation = target.positionState.rotation;
			actor.react(Reaction.ROTATE, target.id);
			result = true;
		}
		return result;
	}

	@Override
	public void stop(Entity actor) {

	}
}
