package com.pridanix.server.task;

import com.renrevex.ge.Ge;
import com.pridanix.api.inventory.InventorySlot;
import com.pridanix.api.player.Drop;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

import java.util.ArrayList;

/**
 * Walks to (x, y), then drops either the target alone (fromSlot < 0) or every item in one
 * inventory slot of the target's owner.
 */
public class DropTask implements Task<Drop> {

	private Entity target;
	private Drop drop;
	
	@Override
	public boolean init(Entity actor, Drop data) {
		boolean result = false;

		// Get target
		this.target = S.entity(data.targetId);
		
		// Entity not found
		if (this.target == null) {
			
			Log.notFound(getClass(), actor, data.targetId);
			
		}
		
		// Target found
		else {
			Entity parent = this.target.pickState == null ? null : S.entity(this.target.pickState.parentId);

			// Can't drop entity without pick state
			if (this.target.pickState == null) {

				Log.e(getClass(), actor, "pickState is null on", this.target);

			}

			// Not parented
			else if (parent == null) {

				Log.e(getClass(), actor, "parent not found: " + this.target.pickState.parentId);

			}
			
			// Owned by another player
			else if (this.target.pickState.parentId != actor.id && parent.controlled) {

				// Items inside another controlled entity cannot be dropped. Items held by the
				// actor or by an uncontrolled parent can.
				Log.e(getClass(), actor, "cannot drop", this.target);

			}
			
			// Can't drop on invalid locations
			else if (!S.pathFinder.isValidLocation(this.target, data.x, data.y)) {

				Log.e(getClass(), actor, " cannot drop " + this.target + " at " + data.x + ":" + data.y + " - invalid location");

			}

			// Init state
			else {

				// The Drop instance is reused across inits. Fields are copied so the task keeps
				// its own values separate from the event object.
				if (this.drop == null) {
					this.drop = new Drop();
				}
				this.drop.id = data.id;
				this.drop.targetId = data.targetId;
				this.drop.x = data.x;
				this.drop.y = data.y;
				this.drop.fromSlot = data.fromSlot;
				
				// Set walk target
				if (!actor.inActionRange(this.drop.x, this.drop.y)) {
					actor.move(this.drop.x, this.drop.y, true);
				}
				
				// Success
				Ge.log.v(actor + " dropping " + this.target + " @ " + this.drop.x + ":" + this.drop.y + " from slot " + this.drop.fromSlot);
				result = true;
				
			}

		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		// Starts true, so every path ends the task except "not yet in range".
		boolean result = true;

		// Drop data null
		if (this.drop == null) {
			
			Ge.log.e(actor + " cannot drop (drop data is null)");
			
		}
		
		// Finish drop action
		else if (actor.inActionRange(this.drop.x, this.drop.y)) {
			
			// todo: react others as inventory dropped items

			// Drop one item
			if (this.drop.fromSlot < 0) {
				// A single-item drop that fails gives a denied reaction and ends the task.
				if (!actor.drop(this.target, this.drop.x, this.drop.y)) {
					// Drop failed
					actor.react(Reaction.DENIED, this.target.id);
					return result;
				}
			}

			// Drop all from slot (dropping from inventory)
			else {
				
				// Get items from slot
				InventorySlot<Entity> inventorySlot;
				try {
					// The slot index comes from the request. An out-of-range index gives a denied
					// reaction and ends the task.
					inventorySlot = this.target.owner.inventory().slots.get(this.drop.fromSlot);
				} catch (IndexOutOfBoundsException e) {
					Log.e(getClass(), actor, "cannot drop from slot " + this.drop.fromSlot + ": invalid slot");
					actor.react(Reaction.DENIED, this.target.id);
					return result;
				}
				// Iterates over a copy, so drops that change the slot's list cannot break the
				// loop.
				ArrayList<Entity> items = new ArrayList<Entity>(inventorySlot.items);

				for (Entity item : items) {

					// Drop item
					actor.drop(item, this.drop.x, this.drop.y);
					
				}

			}
			
			// Reaction
			actor.react(Reaction.DROP, this.target.id);

		}
		
		// Not yet in range
		else {
			
			result = false;
			
		}
		
		return result;
	}

	@Override
	public void stop(Entity actor) {
		
	}
	
}
