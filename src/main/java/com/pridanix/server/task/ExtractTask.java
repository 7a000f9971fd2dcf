package com.pridanix.server.task;

import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Drop;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

/**
 * Walks to (x, y), then fills the target's inventory with its extract product until no more will
 * stack.
 */
public class ExtractTask implements Task<Drop> {

	private Entity target;
	private int tx;
	private int ty;
	
	@Override
	public boolean init(Entity actor, Drop data) {
		boolean result = false;

		// Get target
		this.target = S.entity(data.targetId);
		
		// Entity not found
		if (target == null) {
			
			Log.notFound(getClass(), actor, data.targetId);
			
		}
		
		// Check can be extracted
		else if (this.target.dna.extract == null) {
			
			Log.e(getClass(), actor, "cannot extract", target);
			
		}
		
		// Target found
		else {
			
			// Init state
			this.tx = data.x;
			this.ty = data.y;
			
			// Set walk target
			if (!actor.inActionRange(data.x, data.y)) {
				actor.move(data.x, data.y);
			}
			
			// Success
			result = true;
		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		boolean result = false;

		// Check if still active
		if (!this.target.active) {
			// The target was removed, so the task ends without extracting.
			result = true;
		}
		
		// Finish extract action
		else if (actor.inActionRange(this.tx, this.ty)) {
			
			// todo: react others as inventory picked items
			
			// Product
			Dna dna = DnaMap.get(this.target.dna.extract.dna);
			
			// Pick all extracted
			while (this.target.inventory().canStack(dna)) {
				
				// Creates and picks one product per pass while canStack holds. If nothing stacks,
				// none is created, but the extract reaction is still sent.
				Entity child = S.world.entities.create(dna, this.target.posX, this.target.posY);
				this.target.pick(child);
				
			}
			
			// Broadcast updates
			this.target.requestBroadcastStates = true;
			actor.requestUpdateInventory = true;
			actor.requestBroadcastStates = true;
			
			// Extracted
			actor.react(Reaction.EXTRACT, this.target.id);
			result = true;

		}
		
		return result;
	}

	@Override
	public void stop(Entity actor) {
		
	}
	
}
