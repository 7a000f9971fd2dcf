/*
 * Server task that checks a drag request in init, keeping the destination and starting a walk to
 * the item when it is out of range. execute runs each update with the frame time and returns true
 * once the task is over: the item dropped at the destination, the drop denied, or the item gone;
 * it returns false while the actor is still approaching.
 */
package com.pridanix.server.task;

import com.pridanix.api.player.Drop;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Action;
import com.pridanix.types.Reaction;

/**
 * Walks to a pickable item lying on the map, then moves it to (x, y).
 */
public class DragTask implements Task<Drop> {

	private Entity target;
	private int x;
	private int y;

	@Override
	public boolean init(Entity actor, Drop request) {
		boolean result = false;
		target = S.entity(request.targetId);

		if (target == null) {
			Log.notFound(getClass(), actor, request.targetId);
		} else if (!Action.match(target.dna.actions, Action.PICK)) {
			Log.e(getClass(), actor, "cannot drag", target);
		} else if (!S.pathFinder.isValidLocation(target, request.x, request.y)) {
			Log.e(getClass(), actor, "cannot drag " + target + " to " + request.x + ":" + request.y + " - invalid location");
		} else {
			x = request.x;
			y = request.y;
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

		// An item that became inactive ends the task with no reaction.
		if (!target.active) {
			result = true;
		} else if (actor.inActionRange(target)) {
			if (actor.drop(target, x, y)) {
				actor.react(Reaction.DROP, target.id);
			} else {
				actor.react(Reaction.DENIED, target.id);
			}
			result = true;
		}
		return result;
	}

	@Override
	public void stop(Entity actor) {

	}
}
