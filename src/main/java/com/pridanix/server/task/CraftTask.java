package com.pridanix.server.task;

import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Craft;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;
import com.pridanix.types.Reaction;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Walks the actor to the crafter, checks the recipe with canCraft (which fills craftData), then
 * crafts up to amount items and either picks them or drops them at (dropX, dropY).
 */
public class CraftTask implements Task<Craft> {
	
	public class CraftData {
		public HashSet<Entity> entitiesToConsume = new HashSet<Entity>();
		public boolean consumeCrafter;
	}
	
	private final CraftData craftData = new CraftData();
	private final ArrayList<Entity> craftedList = new ArrayList<Entity>();
	private int lastSlot;
	private boolean crafting;
	private Entity crafter;
	private Dna dnaToCraft;
	private int dropX;
	private int dropY;
	private boolean pick;
	private int amount;
	private int targetX;
	private int targetY;
	private float targetRadius;
	private int recipe;
	
	@Override
	public boolean init(Entity actor, Craft data) {
		boolean result = false;
		
		// Init data from event
		this.crafter = S.entity(data.crafterId);
		this.dropX = data.x;
		this.dropY = data.y;
		this.pick = data.pick;
		this.amount = data.amount;
		this.recipe = data.recipe;
				
		// Check valid amount
		if (this.amount < 1) {
			// A zero or negative amount is clamped, so such a request still crafts once.
			this.amount = 1;
		}
		
		// Init values
		this.crafting = false;
		
		// Check entity not found
		if (this.crafter == null) {
			
			Log.notFound(getClass(), actor, data.crafterId);
			
		}
		
		// Check craft item exists
		else {
			
			// Lookup dna to craft
			this.dnaToCraft = DnaMap.get(data.dnaToCraftId);

			// Check dna
			if (this.dnaToCraft == null) {
				Log.e(getClass(), actor, "Unable to find DNA with id: " + data.dnaToCraftId);
			}
			
			// Try to craft
			else {
				
				// Set target
				this.targetX = this.crafter.posX;
				this.targetY = this.crafter.posY;
				this.targetRadius = this.crafter.radius;
				
				// Move to craft location
				if (crafter.id != actor.id && !actor.inActionRange(crafter)) {
					
					// Walks only when crafting on another entity that is out of range. Crafting on
					// itself never moves the actor.
					actor.move(this.targetX, this.targetY, true);
					
				}
				
				// Success
				result = true;
				
			}
			
		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		boolean result = false;

		// Crafting
		if (this.crafting) {
	
			// Craft in range of drop pos
			if (actor.inActionRange(this.dropX, this.dropY)) {
				
				// Do not allow invalid crafted objects
				if (!this.craftData.consumeCrafter && !S.pathFinder.isValidLocation(this.dnaToCraft, this.dropX, this.dropY)) {
					
					// Only a new entity needs a valid drop spot, since a morphed crafter stays
					// where it is. An invalid spot ends the task without crafting.
					Log.e(getClass(), actor, "Cannot drop " + this.dnaToCraft.name + ": invalid location");
					actor.react(Reaction.DENIED, actor.id);
					result = true;
					
				}
				
				// Craft complete
				else {
					
					// Crafts with pick false, so new items stay where they were created at the
					// drop spot.
					this.craft(actor, this.craftData, this.dropX, this.dropY, false);
					
					result = true;
					
				}
				
			}
			
		}
		
		// Checking if can craft
		else {
			
			// Crafter is gone
			if (!this.crafter.active) {
				
				// The crafter is gone, so the task ends without crafting.
				result = true;
				
			}
			
			// Check if actor is in range and craftable
			else if (actor.inActionRange(this.targetX, this.targetY, this.targetRadius)) {
				
				// Actor is in crafter range
				if (actor.inActionRange(this.crafter)) {
				
					// Check if craft conditions are fulfilled
					this.crafting = actor.canCraft(this.crafter, this.dnaToCraft, this.recipe, this.craftData);
					
					// Crafting
					if (this.crafting) {
						
						// Crafted item is picked\equipped
						if (this.pick) {
							
							// Craft
							this.craft(actor, this.craftData, actor.posX + MathUtils.random(-1, 1), actor.posY + MathUtils.random(-1, 1), true);
							
							// Done
							result = true;
							
						}
						
						// Walk to crafted location
						else if (!actor.inActionRange(this.dropX, this.dropY)) {
							
							// Returns false here. A later tick enters the crafting branch and
							// finishes once the actor reaches the drop spot.
							actor.move(this.dropX, this.dropY, true);
							
						}
					
					}
					
					// Not crafting
					else {
						
						// canCraft failed, so the task ends with nothing consumed.
						result = true;
						
					}
					
				}
				
				// Crafter is a moving target
				else if (this.crafter.dna.speed > 0) {
					
					// Sync new target
					// Only a crafter with speed > 0 is re-aimed at its current spot. A static
					// crafter keeps the position taken in init.
					this.targetX = this.crafter.posX;
					this.targetY = this.crafter.posY;
					actor.move(this.targetX, this.targetY, false);
					
				}
				
			}
			
		}
		
		return result;
	}
	
	@Override
	public void stop(Entity actor) {
		
		if (this.crafting) {
			
			// Stopping after canCraft has passed still crafts, but near the actor (offset -1..1
			// per axis) and not picked, instead of at the drop spot.
			this.craft(actor, this.craftData, actor.posX + MathUtils.random(-1, 1), actor.posY + MathUtils.random(-1, 1), false);
			
			this.crafting = false;
			
		}
		
	}

	/**
	 * Fills craftedList, then picks or places each item and flags broadcasts. When the crafter is
	 * consumed, the craft happens once whatever amount is.
	 */
	private void craft(Entity actor, CraftData craftData, int x, int y, boolean pick) {
		this.craftedList.clear();
		Ge.log.v(actor + " is crafting " + this.amount + " items");
		
		// Set this to unassigned
		this.lastSlot = -1;
		
		// Create
		this.craftedList.clear();
		
		// Consume on craft
		if (craftData.consumeCrafter) {
			this.craftedList.add(this.doCraft(actor, craftData, x, y));
		}
		
		// Craft many times
		else if (this.amount != 1) {
			
			for (int i = 0; i < this.amount; ++i) {
				
				// The first item relies on the canCraft check already made by execute. canCraft
				// runs again after each item, so amount 5 with ingredients for 3 yields 3 items.
				this.craftedList.add(this.doCraft(actor, craftData, x, y));
				
				if (!actor.canCraft(this.crafter, this.dnaToCraft, this.recipe, craftData)) {
					break;
				}
				
			}
			
		}
		
		// Craft once
		else {
			
			this.craftedList.add(this.doCraft(actor, craftData, x, y));
			
		}
		
		// Check created list empty
		if (this.craftedList.isEmpty()) {
			
			Ge.log.e(actor + " was unable to craft " + this.amount + " items");
			
		}
		
		// Start dropping\picking
		else {
			
			// Perform post craft logic on crafted items
			for (Entity crafted : this.craftedList) {

				if (!craftData.consumeCrafter) {
					boolean picked = false;
					
					if (pick) {
						picked = actor.pick(crafted, this.lastSlot);
						
						if (picked) {
							Ge.log.v(actor + " crafted and picked: " + this.dnaToCraft.name + " with id: " + crafted.id);
							this.lastSlot = crafted.pickState.slot;
						}
						else {
							// If the item cannot be picked, it falls back to being dropped at (x,
							// y).
							actor.drop(crafted, x, y);
							Ge.log.v(actor + " crafted but cannot pick: " + this.dnaToCraft.name + " with id: " + crafted.id);
						}
					}
					else {
						// Dropped items face the actor's last applied rotation.
						crafted.positionState.rotation = actor.lastAppliedRotation;
						Ge.log.v(actor + " crafted: " + crafted + " @ " + x + ":" + y);
					}
					
				}
				
			}
			
			// Broadcast updates on crafter
			this.crafter.requestBroadcastStates = true;
			this.crafter.requestBroadcastContainer = true;
			
			// Broadcast morph changes on crafter (stats changes)
			if (craftData.consumeCrafter) {
				// Morphing changes the crafter's stats, so states are applied and broadcast now
				// rather than only flagged.
				this.crafter.applyStates();
				this.crafter.broadcastStates();
			}
			
			// Broadcast updates on actor
			actor.requestBroadcastContainer = true;
			actor.requestBroadcastStates = true;
			
			// Broadcast updates on inventory
			actor.requestUpdateInventory = true;
			actor.broadcastContentItems();
			
			// Broadcast reaction
			actor.requestBroadcastCraftReaction = this.craftedList.get(0);
			actor.react(Reaction.CRAFTED, this.crafter.id);
			
			// Return recipes that are available after this craft
			actor.sendRecipes(this.crafter.id);
			
		}
	}

	/**
	 * When consuming the crafter, returns the crafter itself morphed into dnaToCraft. Otherwise a
	 * new entity is created at (x, y). Both paths remove every consumed input from the actor's
	 * inventory and the world.
	 */
	private Entity doCraft(Entity actor, CraftData craftData, int x, int y) {
		Entity crafted;
		
		// Morph crafter
		if (craftData.consumeCrafter) {
			
			// Morph
			crafted = this.crafter;
			this.crafter.morph(this.dnaToCraft, false);
			Ge.log.v("Crafted: " + this.dnaToCraft.name + " (morphed)");
			
			// Consume items on crafter
			for (Entity consumed : craftData.entitiesToConsume) {
				Ge.log.v(actor + " craft: " + this.dnaToCraft.name + ", consumed " + consumed.id + " " + consumed.dna.name);
				
				actor.removeFromInventory(consumed);
				consumed.remove();
			}
			
		}
		
		// Actor crafts entity from recipe and consumes items
		else {
			
			// Create crafted item
			crafted = S.world.entities.create(this.dnaToCraft, x, y);
			
			// Consume items
			for (Entity consumed : craftData.entitiesToConsume) {
				Ge.log.v(actor + " craft: " + this.dnaToCraft.name + ", consumed " + consumed.id + " " + consumed.dna.name);
				
				actor.removeFromInventory(consumed);
				consumed.remove();
			}
			
		}
		
		// Generate items on craft
		if (crafted.dna.generate != null) {
			
			Ge.log.v(crafted + " is generating " + crafted.dna.generate.onCraft + " times (on craft)");
			
			// Runs generateItems once per onCraft count, so onCraft 3 gives three calls. A count
			// of 0 generates nothing.
			for (int i = 0; i < crafted.dna.generate.onCraft; ++i) {
				
				crafted.generateItems();
				
			}
			
		}
		
		// Update crafted
		crafted.requestUpdateGroup = true;
		crafted.requestForceBroadcastStates = true;
		
		return crafted;
	}
	
}
