package com.pridanix.server.task;

import com.pridanix.api.player.Move;
import com.pridanix.server.entity.Entity;

/**
 * Walks the actor to (x, y); done once the entity stops walking.
 */
public class MoveTask implements Task<Move> {

	@Override
	public boolean init(Entity actor, Move request) {
		actor.move(request.x, request.y);
		return true;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		return !actor.walking;
	}

	@Override
	public void stop(Entity actor) {

	}
}
