/*
 * Server task that rejects targets whose dna has no switch form, walks to the target when it is
 * out of range, and once in range switches its dna and reacts with SWITCH; execute returns false
 * while the actor is still approaching.
 */
package com.pridanix.server.task;

import com.pridanix.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

/**
 * Walks to the target, then switches it to its switch dna.
 */
public class SwitchTask implements Task<Act> {

	private Entity target;

	@Override
	public boolean init(Entity actor, Act request) {
		boolean result = false;
		target = S.entity(request.targetId);

		if (target == null) {
			Log.notFound(getClass(), actor, request.targetId);
		} else if (target.dna.switchTo <= 0) {
			Log.e(getClass(), actor, "cannot switch", target);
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
			target.switchDna();
			actor.react(Reaction.SWITCH, target.id);
			result = true;
		}
		return result;
	}

	@Override
	public void stop(Entity actor) {

	}
}
