package com.pridanix.server.task;

import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Cast;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Modify;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;
import com.pridanix.types.Action;
import com.pridanix.types.EquipSlot;
import com.pridanix.types.Group;
import com.pridanix.types.Reaction;

/**
 * Applies the modifier to the target once per dna.rate seconds until the target dies, is fully
 * healed, changes dna, or ammo runs out. AI actors may switch to an entity blocking the way.
 */
public class ModifyTask implements Task<Modify> {

	private Cast cast;
	
	public Entity target;
	public Entity modifier;
	private Dna targetDna;
	private int targetX;
	private int targetY;

	private boolean isControlledByPlayer;
	private int blockedTimes;
	private boolean blocked;
	private int blockedModifyTimes;
	private boolean forceReaction;
	
	@Override
	public boolean init(Entity actor, Modify data) {
		boolean result = false;
		
		// Get target
		this.target = S.entity(data.targetId);
		
		// Entity not found
		if (this.target == null) {
			
			Log.notFound(getClass(), actor, data.targetId);
			
		}
		
		// Can't modify self
		else if (actor.id == this.target.id) {
			
			Log.e(getClass(), actor, "cannot modify itself");
			
		}

		// Other player's container
		else if (this.target.controlled && this.target.pickState.isInsideContainer() && this.target.pickState.parentId != actor.id) {

			Log.e(getClass(), actor, "cannot modify items inside other player's container");
			
		}
		
		// Not yet activated
		else if (!this.target.isActive()) {

			Ge.log.v(this + " cannot modify " + this.target + ": not active yet");
			
		}
		
		// Target found
		else {
			
			// Get entity used to modify target entity
			this.modifier = S.entity(data.modifierId);

			// Entity not found
			if (this.modifier == null) {

				Log.notFound(getClass(), actor, data.modifierId);

			}
			
			// Missing source dna
			else if (this.modifier.dna == null || this.target.dna == null) {

				// Ignore
				
			}

			// None of groups match
			else if (!Group.match(this.modifier.dna.modify, this.target.dna.group)) {

				Log.e(getClass(), actor, "modify groups don't match", target);
				
			}

			// Init state
			else {

				// Equip item used to cast
				this.forceReaction = false;
				// An item used as modifier must be equipped first. A failed auto-equip aborts
				// init. A successful one sets forceReaction so the reactions are sent.
				if (this.modifier != actor) {
					if (this.modifier.pickState.equipped == 0) {
						if (actor.equip(this.modifier, EquipSlot.RightHand)) {
							
							this.forceReaction = true;
							
						} else {
							// Equip failed, not able to use
							return result;
						}
					}
				}
				
				// Cast settings of modifier
				this.cast = modifier.dna.cast;
				
				// Others
				this.targetDna = this.target.dna;
				this.targetX = 0;
				this.targetY = 0;
				this.blockedTimes = 0;
				// Captured at init, so AI or player handling stays fixed for this task.
				this.isControlledByPlayer = actor.controlled;
	
				// Set target
				if (!modifier.inActionRange(this.target)) {
					this.move(actor);
				}
	
				// Start task
				this.modifier.rateTime = this.modifier.dna.rate;
				this.blocked = false;
				this.blockedModifyTimes = 0;
				result = true;

			}

		}
		
		return result;
	}
	
	/**
	 * With a cast, walks only until within actionRange - 1 of the target. For example, len 10 and
	 * actionRange 6 give remaining 5, a 5-tile step. Without a cast, walks to the target's tile.
	 */
	private void move(Entity actor) {
		if (actor.dna.speed > 0) {
			boolean near = true;
			
			// Modifier with projectiles, try to use range
			int tx, ty;
			if (this.modifier.dna.cast != null) {
				
				// Compute remaining distance
				float dx = this.target.posX - actor.posX;
				float dy = this.target.posY - actor.posY;
				float len = (float) Math.sqrt(dx * dx + dy * dy);
				
				// Lower remaining distance to shoot/action
				float remaining = len - this.modifier.dna.actionRange + 1;
				if (remaining > 0) {
					tx = actor.posX + MathUtils.round(dx / len * remaining);
					ty = actor.posY + MathUtils.round(dy / len * remaining);
				} else {
					// Already in range
					return;
				}
				near = false;
				
			}
			
			// No modifier projectiles track behind
			else {
				
				tx = this.target.posX;
				ty = this.target.posY;
				
			}
			
			// Distance to last target
			float dx = tx - this.targetX;
			float dy = ty - this.targetY;

			// Only move if target far-away
			float move = dx * dx + dy * dy;
			// Re-issues the move when the actor is idle or the new goal is more than about 3.9
			// tiles (squared 15) from the last issued one. targetX and targetY start at 0.
			if (!actor.walking || move > 15) {
				
				this.targetX = tx;
				this.targetY = ty;
				actor.move(tx, ty, near);
				
			}
		}
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		boolean result = false;

		// No modifier anymore
		if (this.modifier.dna == null || !this.modifier.active) {
			
			// Finish
			result = true;
			
		}
		
		// Cooldown
		else {
			
			// Cooldown
			this.modifier.rateTime += dt;
			if (this.modifier.rateTime > this.modifier.dna.rate) {
				this.modifier.rateTime = 0;
				
				// Entity is gone
				if (!this.target.isActive() || this.target.lifeState.health <= 0 || this.target.dna != this.targetDna) {
					// The target died or morphed (dna differs from init), so the task ends and
					// longCycleTime is reset.
					actor.longCycleTime = 0;
					return true;
				}
				
				// Limit modify attempts on a blocking target
				if (this.blocked) {
					
					// After retargeting a blocker, the fourth cooldown cycle ends the task, so a
					// blocker gets at most three cycles.
					this.blockedModifyTimes += 1;
					if (this.blockedModifyTimes > 3) {
						this.blocked = false;
						return true;
					}
					
				}
	
				// Modify
				if (this.modifier.inActionRange(this.target)) {
					
					result = this.modify(actor);
					
				}
	
				// Move closer
				else if (actor.dna.speed > 0) {
					
					// Player controlled
					if (this.isControlledByPlayer) {
	
						// Target is moving
						if (this.target.dna.speed > 0) {
							this.move(actor);
						}
						
					}
	
					// AI controlled
					else {
	
						// Used failed move/modify attempts for this target
						if (this.blockedTimes >= 2) {
	
							// Try to modify other targets blocking the way
							Entity blocking = S.world.entities.queryClosestBetween(actor, this.target, this.modifier.dna.modify);
							// After 2 blocked attempts, switches to the closest modifiable entity
							// between actor and target. If there is none, the task ends.
							if (blocking != null) {
	
								this.target = blocking;
								this.targetDna = this.target.dna;
								this.blockedTimes = 0;
								this.blockedModifyTimes = 0;
								this.blocked = true;
								actor.longCycleTime = 10;
	
								if (!this.modifier.inActionRange(this.target)) {
									actor.move(this.target.posX, this.target.posY, true);
								}

								// Keep on going, found other target
								return false;
								
							} else {
							
								// Done (blocked, no other targets to modify nearby)
								return true;

							}
							
						}
						
						// Not walking: move to target or count a blocked attempt
						else if (!actor.walking) {
							// An unreachable target adds a blocked attempt instead of a move.
							if (actor.canReachTarget) {
	
								// Walk to target
								actor.move(this.target.posX, this.target.posY, true);
	
							} else {
	
								// Increase blocked move times
								this.blockedTimes += 1;
	
							}
	
						}
	
						// Move to target again (target moved outside action range)
						if (this.target.dnaState.dna.speed > 0 && !modifier.inActionRange(this.target)) {
							// This also runs after the branches above, so a moving target is
							// tracked even while walking.
							this.move(actor);
						}
						
					}
	
				}
				
			}
			
		}

		return result;
	}

	/**
	 * Returns true when the task is done.
	 */
	private boolean modify(Entity actor) {

		// Returns true when the task is done
		boolean result = true;
		
		// Cast item
		if (this.cast != null) {
			
			// Spawn a new entity to cast
			if (this.cast.spawn) {
				
				// Determine dna to cast
				Dna dnaToCast;
				if (this.cast.dnas.length == 1) {
					dnaToCast = DnaMap.get(this.cast.dnas[0]);
				}

				// Take random bullet
				else {
					
					// Several cast dnas give a random choice on each cast.
					dnaToCast = DnaMap.get(this.cast.dnas[MathUtils.random(this.cast.dnas.length - 1)]);
					
				}
				
				// Create bullet
				Entity bullet = S.world.entities.create(dnaToCast, actor.posX, actor.posY);
				
				// Cast bullet on target
				actor.cast(bullet, this.target, true, this.cast.speed, false);
				
			}
			
			// Use items equipped (projectile)
			else {
				
				// Find first item matching dna
				Entity itemToCast = this.modifier.findItemToCast(this.cast.dnas);
				
				// Missing ammo
				if (itemToCast == null) {
					
					actor.react(Reaction.DENIED, this.target.id, this.forceReaction);
					// Without ammo, the actor sends a denied reaction and the task ends.
					return result;
					
				}
				
				// Cast found item on target
				actor.cast(itemToCast, this.target, true, this.cast.speed, itemToCast == this.modifier);
				
			}
			
			// Reaction
			this.modifier.react(Reaction.ATTACK, this.target.id, this.forceReaction);
			
			// Keep on going when actor can move
			if (actor.dna.speed != 0) {
				
				// An actor with speed 0 casts once per task. One that can move keeps casting.
				result = false;
				
			}
			
		}

		// Modify
		else {
			
			// Apply modifier on target
			actor.modify(this.target, modifier);

			// Target modifies actor back when groups match and actor is in range
			if (Group.match(this.target.dna.modify, actor.dna.group) && this.target.inActionRange(actor)) {
				// The target strikes back using itself as the modifier.
				this.target.modify(actor, this.target);
			}

			// Apply damage on target
			if (this.modifier.dna.modifyHealth < 0) {
				
				// Target can be consumed
				if (Action.match(this.target.dna.actions, Action.CONSUME)) {
					
					actor.react(Reaction.CONSUME, this.target.id, this.forceReaction);
					
				}
				
				// React attack and hurt
				else {
					
					this.modifier.react(Reaction.ATTACK, this.target.id, this.forceReaction);
					this.target.react(Reaction.HIT, actor.id, this.forceReaction);
					
				}
				
				// Keep on going while target is alive
				if (this.target.lifeState.health > 0) {
					// Damage continues while the target has health left.
					result = false;
				}
				
			}
			
			// Modify health (incremental)
			else {
				
				actor.react(Reaction.HEAL, this.target.id, this.forceReaction);
				
				// Keep on going until fully healed
				if (this.target.lifeState.health != this.target.dna.maxHealth) {
					// Healing continues until health equals maxHealth exactly.
					result = false;
				}
				
			}
			
		}

		// Used
		return result;
	}

	@Override
	public void stop(Entity actor) {
		
	}
	
	@Override
	public String toString() {
		// Without a terrainDna on the target, the name comes from terrainAt(targetX, targetY),
		// which is (0, 0) until move sets a target.
		return new StringBuilder("ModifyTask: ").append(this.target).append(" @ ")
			.append(this.target.terrainDna != null ? this.target.terrainDna.name : S.world.terrainAt(this.targetX, this.targetY).name)
			.toString();
	}
	
}
