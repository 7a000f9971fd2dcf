package com.pridanix.server.task;

import com.renrevex.ge.Ge;
import com.pridanix.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

/**
 * Walks to the target, or to its owner when the target is inside a container, then picks it.
 */
public class PickTask implements Task<Act> {

	private Entity target;
	private int targetX;
	private int targetY;
	private float targetRadius;
	private Entity container;
	
	@Override
	public boolean init(Entity actor, Act data) {
		boolean result = false;
		
		// Get target
		this.target = S.entity(data.targetId);
		
		// Entity not found
		if (this.target == null) {
			
			Log.notFound(getClass(), actor, data.targetId);
			
		}
		
		// Can't pick
		else if (!actor.canPick(this.target)) {
			
			Log.e(getClass(), actor, "cannot pick", target);
			
		}

		// Target found
		else {
			
			// Container of target
			if (this.target.owner != null) {
				// An item inside a container takes the container's position, so the range checks
				// use where it really is.
				this.target.posX = this.target.owner.posX;
				this.target.posY = this.target.owner.posY;
				this.container = this.target.owner;
			}
			
			// World entity
			else {
				this.container = this.target;
			}
			
			// Target pos
			this.targetX = this.container.posX;
			this.targetY = this.container.posY;
			// The reach test uses the container's radius.
			this.targetRadius = this.container.radius;
			
			// Set walk target
			if (!actor.inActionRange(this.container)) {
				Ge.log.v(actor + " cannot pick " + this.target + " " + this.container + " is not in range");
				actor.move(this.targetX, this.targetY, true);
			}
			
			// Done
			result = true;
			
		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		boolean result = false;

		// Check if still active
		if (!this.target.active) {
			result = true;
		}
		
		// Check if target is in range
		else if (actor.inActionRange(this.targetX, this.targetY, this.targetRadius)) {

			// Check if container in pick range
			if (actor.inActionRange(this.container)) {
				// The task ends after this single attempt, whatever pick returns.
				result = true;
				
				boolean stripping = false;
				// Captured before picking, so the strip reaction (taking an equipped item) or the
				// pick reaction matches the state the item was taken from.
				if (this.target.pickState.equipped != 0) {
					stripping = true;
				}
				
				// Pick
				actor.pick(this.target);
				
				// Picked
				actor.react(stripping ? Reaction.STRIP : Reaction.PICK, this.target.id);

			}

			// Move to container
			else if (this.container.dna.speed > 0) {
				
				// Sync target position
				this.targetX = this.container.posX;
				this.targetY = this.container.posY;
				// Only a container with speed > 0 is re-aimed. A static one keeps the target
				// position from init.
				actor.move(this.targetX, this.targetY, true);
				
			}
			
		}
		
		return result;
	}

	@Override
	public void stop(Entity actor) {
		
	}
	
}
