/*
 * Keeps an actor trailing a target entity. init finds the target, or clears actor.following when
 * the target is inactive, flagged for removal or out of health, and otherwise picks a random
 * offset per axis. execute re-checks on a coin flip while the actor walks and on every call while
 * it stands, moving to the target plus offset when too far, and ends only once the target goes
 * inactive, is flagged for removal or loses its health.
 */
package com.pridanix.server.task;

import com.renrevex.ge.Ge;
import com.pridanix.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;

public class FollowTask implements Task<Act> {

	private Entity target;
	/**
	 * Squared distance, so 9 means the actor re-aims only when farther than 3 units.
	 */
	private int range2;
	private int rx;
	private int ry;
	
	@Override
	public boolean init(Entity actor, Act data) {
		boolean result = false;
		
		// Get target
		this.target = S.entity(data.targetId);
		
		// Entity not found
		if (target == null) {
			
			Log.notFound(getClass(), actor, data.targetId);
			
		}
		
		// Target should remove
		else if (!target.active || target.requestRemoval || target.lifeState.health <= 0) {
			
			actor.following = null;
			Ge.log.v(actor + " not following " + this.target + " anymore (init)");

		}
		
		// Target found
		else {
			
			// Distance to follow
			this.range2 = 9;
			
			// Randomize x target
			this.rx = MathUtils.random(-3, 3);
			
			// Zero becomes 1, so each offset lies in -3..-1 or 1..3 and the goal never sits
			// exactly on the target.
			if (this.rx == 0) {
				this.rx = 1;
			}
			
			// Randomize y target
			this.ry = MathUtils.random(-3, 3);
			
			if (this.ry == 0) {
				this.ry = 1;
			}
			
			// Success
			result = true;
		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		boolean result = false;
		
		// Check follow
		if (!actor.walking || !MathUtils.randomBoolean()) {
			
			// Distance remaining
			float dx = this.target.posX - actor.posX;
			float dy = this.target.posY - actor.posY;
			// Compared squared, with no square root: dx 2 and dy 3 give 13, above 9, so a new move
			// is issued.
			float remaining = (dx * dx + dy * dy);
			
			// Not yet there
			if (remaining > this.range2) {
			
				// Set new target
				actor.move(this.target.posX + this.rx, this.target.posY + this.ry);
				
			}
			
			// Target should remove
			if (!this.target.active || this.target.requestRemoval || this.target.lifeState.health <= 0) {
				
				actor.following = null;
				Ge.log.v(actor + " not following " + this.target + " anymore");
				result = true;

			}
		
		}
		
		return result;
	}

	@Override
	public void stop(Entity actor) {
		// nothing
	}
	
}
