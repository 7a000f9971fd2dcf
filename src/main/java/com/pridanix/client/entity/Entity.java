/*
 * A client-side game object that mirrors state sent by the server and turns it into something
 * drawn, animated and shown in the HUD. applyStates reads the modifiedStates bits and copies dna,
 * name, position, life, ownership and motion into local fields; it also picks the controller.
 * update then runs each frame: it rebuilds a stale inventory, caches and removes owner-less
 * entities that have idled out of sight, works out whether the entity is awake, and eases it
 * toward its motion target. When the entity is near the camera, update also hands it to the
 * controller, vision and lights. Reactions passed to react are held in nextReaction and played on
 * a later update, or flushed when the entity is deactivated. Shared selection and HUD state lives
 * in the static fields of C.
 */
package com.pridanix.client.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.ActiveHours;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Light;
import com.pridanix.api.entity.AbstractEntity;
import com.pridanix.api.inventory.Inventory;
import com.pridanix.api.player.Drop;
import com.pridanix.api.world.EntityQuery;
import com.pridanix.client.C;
import com.pridanix.client.controller.DummyController;
import com.pridanix.client.controller.Emission;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.particle.ParticleController;
import com.pridanix.types.Constants;
import com.pridanix.types.EquipSlot;
import com.pridanix.types.Group;
import com.pridanix.types.Reaction;
import com.pridanix.types.Visibility;
import com.pridanix.api.M;

import java.util.ArrayList;

/**
 * Entities sort by ascending viewDistance, which is measured from VIEW_ORIGIN.
 */
public class Entity extends AbstractEntity implements Comparable<Entity> {
	/**
	 * Seconds of summed dt after which an owner-less entity that is neither visible nor on the map
	 * is cached and removed.
	 */
	private static final float MAX_IDLE = 10f;
	
	/**
	 * Stored already squared, so it must be compared with squared distances.
	 */
	public static float CULL_DISTANCE = 13.5f*13.5f;
	public static float DANGER_LIFE_LEVEL = .35f;
	
	/**
	 * One query object is shared by all entities; its fields are overwritten just before each
	 * send.
	 */
	private static EntityQuery query = new EntityQuery();
	/**
	 * Example: pos (0,0) with radius .5 is measured from (.5,-.5), giving about 707.8, so entities
	 * toward low x and high y get smaller distances and sort first.
	 */
	private static final Vector2 VIEW_ORIGIN = new Vector2(-500f, 500f);
	/**
	 * Packed white that update passes to setColor on each rendered frame.
	 */
	private static final float WHITE = Color.WHITE.toFloatBits();
	
	public final Color color = new Color(1f, 1f, 1f, 1f);
	public final Vector2 pos = new Vector2();
	public final Vector2 vel = new Vector2(0f, 0f);
	public final Vector2 dir = new Vector2(0f, 1f);
	public final Vector2 scale = new Vector2(1f, 1f);
	/**
	 * The fractional remainder between pos and the rounded grid position, set by drop and added
	 * back in updatePosition.
	 */
	public final Vector2 offset = new Vector2(0f, 0f);
	
	public Dna dna;
	public int layer;
	public float height;
	public float radius;
	public float velocity;
	public float viewDistance;
	public float frameRate = .25f;
	public boolean blood;
	public boolean shadowed;
	/**
	 * Fill fraction lifeState.container / container size; 5 of 10 gives .5, and isContainerFull
	 * reports full at 1 or above.
	 */
	public float containerAmount;
	public int angle;
	
	public boolean awake;
	public boolean walking;
	public boolean moving;
	
	/** Entity names to display in the labels */
	public String name = "Unnamed";
	
	public Sprite sprite;
	public Sprite equipSprite;
	public Sprite[][] equipSprites;
	public EntityController controller;
	public Dna terrainDna;
	public ParticleController particleController;
	
	public float stamina;
	public float life;
	
	public Inventory<Entity> inventory;
	/**
	 * Dirty flag set when children join or leave; it is consumed by onContainerChanged on the next
	 * update or accessor call.
	 */
	private boolean containerChanged;
	public Entity equipped;
	
	public byte selectionMode;
	/**
	 * Run once after the player's PICK reaction, then cleared.
	 */
	public Runnable executeAfterPicking;
	public int pickPriority;
	
	/**
	 * Squared dna.actionRange, set in applyStates.
	 */
	public float actionRange2;
	public float actionAnimationTime;
	
	public Emission emitting;
	public float emittingTime;
	public float emittingRateTime;
	public float emissionSoundTime;
	public float emissionParticleTime;
	
	public Label label;
	public int frame, walkFrame;
	public float frameTime;
	public float lightColor;
	
	/** Drop action is pushed */
	public boolean dropping;
	
	private boolean showInMap;
	
	/**
	 * Countdown in seconds to the next awake check; motion and buffered reactions push it out to 5
	 * or 10.
	 */
	private float sleepCheckTime;
	private float idleTime;
	/**
	 * Counts loading calls down to zero, then a query is sent and the count restarts at 100; init
	 * starts it at 10, so the first query goes out on the eleventh call.
	 */
	private int queryRequested;
	
	/**
	 * Seconds left for a talk label; 0 means the name label may be shown or cleared freely.
	 */
	private float talkingTimer;
	
	private boolean updateStats;
	
	/**
	 * The container entity holding this one, or null while it lies free in the world.
	 */
	private Entity owner;
	
	@Override
	protected void init() {
		dna = null;
		color.set(1f, 1f, 1f, 1f);
		sprite = null;
		equipSprite = null;
		equipSprites = null;
		pos.set(0f, 0f);
		vel.set(0f, 0f);
		dir.set(0f, 1f);
		angle = 0;
		scale.set(1f, 1f);
		offset.set(0f, 0f);
		radius = 0.5f;
		velocity = 0;
		viewDistance = 0;
		layer = 0;
		frame = 0;
		lightColor = 0;
		name = "Unnamed";
		queryRequested = 10;
		idleTime = 0;
		frameTime = 0;
		frameRate = 0.25f;
		walkFrame = 0;
		terrainDna = null;
		controller = null;
		actionAnimationTime = 0;
		awake = false;
		sleepCheckTime = 0;
		dropping = false;
		executeAfterPicking = null;
		equipped = null;
		containerAmount = 0;
		containerChanged = false;
		shadowed = false;
		height = 0;
		nextReaction = 0;
		emissionSoundTime = 0;
		emissionParticleTime = 0;
		owner = null;
		path = null;
		pickPriority = 0;
		label = null;
		updateStats = false;
		blood = true;
		emitting = null;
		walking = false;
		moving = false;
		talkingTimer = 0;
	}

	@Override
	protected void activated() {
		// The entity whose id matches C.playerId becomes the global player.
		if (C.playerId == id) {
			C.player = this;
			Ge.log.v("Player entity created: " + this);
		}
		
		idleTime = 0;
	}
	
	@Override
	protected void deactivated() {
		// A pending reaction is handed to the controller before the entity leaves, so it is not
		// lost.
		if (nextReaction > 0) {
			if (controller != null) controller.react(this, nextReaction);
			nextReaction = 0;
		}
		
		// Flags the owner so its next inventory rebuild leaves this item out.
		if (owner != null && owner.inventory != null) owner.containerChanged = true;
		
		deselect();
		// Zero makes the next loading call query at once.
		queryRequested = 0;
	}
	
	@Override
	protected void loading() {
		// The cache is tried first, and only a miss sends QUERY_ENTITY; either way the next
		// attempt waits 100 calls.
		if (queryRequested <= 0) {
			queryRequested = 100;
			if (!C.entities.loadFromCache(this)) {
				query.id = C.playerId;
				query.entityId = id;
				
				C.messenger.send(M.QUERY_ENTITY, query);
			}
			
			idleTime = 0;
		} else {
			queryRequested --;
		}
	}
	
	@Override
	protected void applyStates() {
		// Bit 1 carries dnaState; the UI is refreshed before dna is overwritten, because the check
		// compares against the old dna.
		if ((modifiedStates & 1) == 1) {
			if (dna != dnaState.dna) {
				if (C.selected == this) C.hud.actionWindow.forceUpdate(this);
				if (C.viewing == this) C.hud.inventorySelected.hide();
			}
			
			boolean dnaChanged = dna != dnaState.dna;
			dna = dnaState.dna;
			
			// For example, bounds 3 gives radius 1.5.
			radius = dna.bounds / 2f;
			
			// A new inventory is made only when the dna really changed, so a repeated state keeps
			// the existing one; a dna without a container drops it.
			if (dna.container == null) inventory = null;
			else if (dnaChanged) inventory = new Inventory<Entity>(this);
			
			// If bit 2 is present the character name wins, and the dna name is skipped; the
			// translation is cached on the Dna object itself.
			if (!hasState(2)) {
				if (dna.translatedName == null) dna.translatedName = Ge.translate("dna." + dna.name);
				name = dna.translatedName;
			}
			
			idleTime = 0;
			actionRange2 = dna.actionRange * dna.actionRange;
			
			// init must run before isVisibleOnTheMap, which is asked right after it.
			controller = C.context.entitiyControllers[dna.id];

			if (controller != null) {
				controller.init(this);
				showInMap = controller.isVisibleOnTheMap(this);
			} else {
				showInMap = false;
				Ge.log.e("Controller not found for dna " + dna.name);
			}
			
			if (dna.light != null) {
				Light light = dna.light;
				// Packed once with alpha 1 and reused for each light added in update.
				lightColor = Color.toFloatBits(light.r, light.g, light.b, 1f);
			} else {
				lightColor = 0;
			}
			
			if (id == C.playerId) updateStats = true;
		}
		
		// Bit 2 carries charState. A null name falls back to the translated dna name and drops the
		// label; a real name labels every non-player entity. Either way, a running talk label is
		// left alone.
		if ((modifiedStates & 2) == 2) {
			if (charState.name == null) {
				name = Ge.translate("dna." + dnaState.dna.name);
				if (talkingTimer == 0) label = null;
			} else {
				name = charState.name;
				if (talkingTimer == 0 && id != C.playerId) {
					setLabel(name);
				}
			}
			
			idleTime = 0;
		}
		
		// Bit 4 carries positionState. Entities with speed 0 snap at once. Moving ones snap only
		// when more than 1.75 squared units off (1 unit on each axis gives 2, so they snap), and
		// the motion target is reset too, so they don't walk back.
		if ((modifiedStates & 4) == 4) {
			idleTime = 0;
			
			if (dna.speed == 0) {
				this.updatePosition(positionState.x, positionState.y);
			} else {
				if (pos.dst2(positionState.x, positionState.y) > 1.75f) {
					updatePosition(positionState.x, positionState.y);
					if (motionState != null) {
						motionState.x = positionState.x;
						motionState.y = positionState.y;
						motionState.destX = (short) positionState.x;
						motionState.destY = (short) positionState.y;
					}
				}
			}
			
			// Zero leaves the previous terrain in place.
			if (positionState.terrainDna > 0) terrainDna = DnaMap.get(positionState.terrainDna);
		}
		
		// Bit 16 carries lifeState; it refreshes stats or the action window and recomputes the
		// container fill.
		if ((modifiedStates & 16) == 16) {
			idleTime = 0;
			
			if (id == C.playerId) 
				updateStats = true;
			else if (C.selected == this && C.hud.actionWindow.isVisible()) 
				C.hud.actionWindow.update();
			
			if (dnaState.dna.container != null) containerAmount = ((float) lifeState.container) / dnaState.dna.container.size;
			else containerAmount = 0;
			
			if (controller != null) {
				controller.update(this, 0);
			}
		}
		
		// Bit 32 carries pickState and tracks which container holds the entity.
		if ((modifiedStates & 32) == 32) {
			idleTime = 0;
			
			Entity newOwner = null;
			if (pickState.isInsideContainer()) {
				newOwner = C.entities.getOrCreate(pickState.parentId);
				
				if (C.viewing == this && pickState.equipped == 0) deselect();
			}
			
			// Both the old and the new owner are flagged, so both inventories rebuild; a
			// non-player entity is put back at its world position.
			if (owner != newOwner) {
				if (C.selected == this || C.viewing == this) deselect();
				
				if (owner != null) {
					owner.containerChanged = true;
					owner = null;
				}
				
				if (newOwner != null) {
					owner = newOwner;
					owner.containerChanged = true;
				}
				
				if (id != C.playerId) updatePosition(positionState.x, positionState.y);
			} else if (owner != null) {
				owner.containerChanged = true;
			}
		}
		
		// Bit 8 carries motionState and is handled last, after dna is known. A still, speed-0
		// entity jumps to the motion start, and the start becomes the destination. moving then
		// lets update ease it along from there.
		if ((modifiedStates & 8) == 8) {
			if (dna.speed == 0 && !moving) {
				updatePosition(motionState.x, motionState.y);
				pos.x = motionState.x;
				pos.y = motionState.y;
				
				motionState.x = motionState.destX;
				motionState.y = motionState.destY;
			}
			
			idleTime = 0;
			awake = true;
			sleepCheckTime = 5f;
			moving = true;
		}
	}

	/**
	 * An existing label is reused; its width is set to half its preferred width.
	 */
	private void setLabel(String text) {
		if (label == null) 
			label = new Label(text, HudAssets.labelSmallLightStyle);
		else 
			label.setText(text);
		
		label.setWidth(label.getPrefWidth() / 2f);
	}
	
	@Override
	protected void update(float dt) {
		// Rebuilt first, so the equipped item and the stats are current for the rest of this
		// frame.
		if (containerChanged) onContainerChanged();
		
		// For example, health 35 of maxHealth 100 gives life .35.
		if (updateStats) {
			life = ((float) lifeState.health) / dna.maxHealth;
			stamina = ((float) lifeState.stamina) / dna.maxStamina;
			C.hud.showStats(this);
		}
		
		// Idle expiry, sleep and movement apply only to entities that are not inside a container.
		if (owner == null) {
			// A visible entity resets its clock. A hidden one not on the map is cached and
			// removed, and the return stops further work on the disposed entity. While dropping,
			// the clock is frozen.
			if (idleTime > MAX_IDLE) {
				if (isVisible()) {
					idleTime = 0;
				} else {
					if (!showInMap) {
						C.entities.saveToCache(this);
						remove();
						return;
					}
				}
			} else if (!dropping) {
				idleTime += dt;
			}
			
			ActiveHours activeHours = dna.activeHours;
			if (activeHours != null) {
				sleepCheckTime -= dt;
				if (sleepCheckTime < 0) {
					sleepCheckTime = 5f;
					
					awake = true;
					
					// The window is inclusive and may wrap past midnight: start 20 and end 6 means
					// awake at hours 20 to 23 and 0 to 6, while 8 to 18 is a plain range. The
					// check runs every 5 seconds.
					int start = activeHours.start;
					int end = activeHours.end;
					int h = C.vision.worldState.getHours();
					if (start < end) 
						awake = h >= start && h <= end;
					else 
						awake = h >= start || h <= end;
				}
			} else {
				awake = true;
			}
			
			if (moving || dna.speed > 0) {
				if (motionState != null) {
					// The gap is measured from the grid position, without the offset, to the
					// motion point.
					float dX = motionState.x - (pos.x - offset.x);
					float dY = motionState.y - (pos.y - offset.y);
					
					float affectSpeed = 25f;
					float damping;
					float acceleration;
					// Walking means more than .5 units from the destination (squared .25); the
					// assignment also sets the walking field.
					if (walking = pos.dst2(motionState.destX, motionState.destY) > .25) {
						damping = 8f;
						acceleration = motionState.vel * damping * dt;
						if (motionState.terrainDna > 0) terrainDna = DnaMap.get(motionState.terrainDna);
						velocity = motionState.vel;
						
						// The heading changes only when an axis gap squared exceeds .1, which
						// avoids jitter. angle is an octant: dir (0,1) is 90 degrees, which gives
						// 2.
						if (dX*dX > .1f || dY*dY > .1f) {
							dir.x = dX;
							dir.y = dY;
							dir.nor();
							angle = (int)(dir.angle() / 45f);
						}
					} else {
						// On arrival, velocity falls by 25 per second, and the stronger damping of
						// 15 pulls vel toward zero.
						acceleration = 0f;
						damping = 15f;
						if (velocity > 0) {
							velocity -= affectSpeed * dt;
							if (velocity < 0) velocity = 0f;
							
							if (moving && dna.speed == 0) vel.set(0f, 0f);
						}
					}
					
					// Damping takes a dt * damping share of vel each frame; at dt .016 and damping
					// 8 about 12.8% is removed.
					vel.x += dir.x * dt * acceleration - vel.x * dt * damping;
					vel.y += dir.y * dt * acceleration - vel.y * dt * damping;
					
					// Moves shorter than .001 units are skipped, so the grid isn't updated for
					// nothing.
					if (vel.x*vel.x + vel.y*vel.y > 0.000001f) {
						updatePosition(pos.x - offset.x + vel.x, pos.y - offset.y + vel.y);
					}
				}
			}
			
			if (showInMap) C.vision.addToMap(this);
			
			// When a talk ends, named non-player entities get their name label back; all others
			// lose the label.
			if (talkingTimer > 0) {
				talkingTimer -= dt;
				if (talkingTimer <= 0) {
					talkingTimer = 0;
					if (charState != null && charState.name != null) {
						if (id != C.playerId) setLabel(name);
						else label = null;
					} else {
						label = null;
					}
				}
			}
		}
		
		// Entities near the camera always reset idleTime, so they never expire while rendered.
		if (isRendering()) {
			idleTime = 0;
			
			// A DummyController is put in place so the calls below have a controller to use.
			if (controller == null) {
				controller = new DummyController();
				Ge.log.e(this + " has no controller defined in game.xml");
			}
			
			if (nextReaction > 0) {
				controller.react(this, nextReaction);
				nextReaction = 0;
			}
			
			// Colour resets to white before the controller runs, so any tint lasts only one frame.
			setColor(1f, 1f, 1f, 1f, WHITE);
			
			controller.update(this, dt);
			
			C.vision.add(this);
			
			if (shadowed) C.vision.addShadow(this);
			
			if (dna.light != null) {
				C.lights.add(pos.x, pos.y, dna.light.range, lightColor, 
						dna.light.r, dna.light.g, dna.light.b);
			}
			
			// An equipped item's light is drawn at its holder's position.
			if (equipped != null && equipped.dnaState.dna.light != null) {
				Light light = equipped.dnaState.dna.light;
				C.lights.add(pos.x, pos.y, light.range, equipped.lightColor, 
						light.r, light.g, light.b);
			}
			
			if (emitting != null) emitting.update(this, dt);
		} else {
			// Out of view, emission stops and pending reactions are dropped. The one exception is
			// an equipped item: its reaction plays at the owner's position when the owner is
			// visible.
			emitting = null;
			
			if (nextReaction > 0) {
				if (pickState.equipped != 0 && owner.isVisible()) {
					pos.set(owner.pos);
					controller.react(this, nextReaction);
				}
			}
			nextReaction = 0;
		}
	}
	
	/**
	 * Visibility Always means visible anywhere while outside a container. Visibility Near means
	 * visible within 15 units of the player on each axis, which is a square, not a circle.
	 */
	private boolean isVisible() {
		return 
				dropping || 
				(dna != null &&
				((dnaState.dna.visibility == Visibility.Always && pickState.parentId < 0) || 
				(owner == null && C.player != null && dnaState.dna.visibility == Visibility.Near && 
				(posX - C.player.posX) * (posX - C.player.posX) < Constants.CLIENT_VISION_RANGE2 && 
				(posY - C.player.posY) * (posY - C.player.posY) < Constants.CLIENT_VISION_RANGE2)));
	}
	
	/**
	 * Uses the same square axis test as isVisible, but around the camera position with
	 * LOCAL_VISION_RANGE2.
	 */
	private boolean isRendering() {
		return
				dropping || 
				(owner == null && C.player != null &&
				(pos.x - C.cameraPosition.x) * (pos.x - C.cameraPosition.x) < C.LOCAL_VISION_RANGE2 &&
				(pos.y - C.cameraPosition.y) * (pos.y - C.cameraPosition.y) < C.LOCAL_VISION_RANGE2);
	}
	
	public void setColor(float r, float g, float b, float a, float colorBits) {
		color.r = r;
		color.g = g;
		color.b = b;
		color.a = a;
	}
	
	/**
	 * Channels are written only when one differs.
	 */
	public void setColor(float r, float g, float b, float a) {
		if (color.r != r || color.g != g || color.b != b || color.a != a) {
			color.r = r;
			color.g = g;
			color.b = b;
			color.a = a;
		}
	}
	
	public void setAlpha(float a) {
		if (color.a != a) color.a = a;
	}
	
	/**
	 * The inventory is rebuilt by scanning every active entity whose parentId is this id. The
	 * RightHand slot holds the main equipped item.
	 */
	private void onContainerChanged() {
		// When it returns early the flag stays set, so the rebuild is tried again later.
		if (!active || inventory == null) return;
		
		containerChanged = false;
		idleTime = 0;
		
		// Only a RightHand item restores equipped; the scan covers every slot in C.entities.
		equipped = null;
		equipSprites = null;
		boolean hasMap = false;
		
		inventory.clear();
		
		int size = C.entities.size;
		for (int i = 0; i < size; i ++) {
			Entity e = C.entities.items[i];
			if (e == null || !e.active) continue;
			
			if (e.pickState.parentId == id) {
				if (e.pickState.isEquipped()) {
					inventory.addEquipped(e);
					
					if (e.pickState.equipped == EquipSlot.RightHand) 
						equipped = e;
				} else {
					inventory.add(e, e.pickState.slot);
					
					// hasMap becomes true when the player carries an unequipped Map item; it
					// controls minimap terrain.
					if (id == C.playerId && "Map".equalsIgnoreCase(e.dnaState.dna.name)) hasMap = true;
				}
			}
		}
	
		// For the player, the controller, stats, equip bar and open windows are all refreshed;
		// other entities refresh only when the player is viewing them.
		if (id == C.playerId) {
			controller.update(this, 0);
			
			C.hud.miniMap.setTerrainVisible(hasMap);
			C.hud.showStats(this);
			C.hud.showEquip(equipped);
			
			if (C.hud.inventoryPlayer.isVisible()) C.hud.showContainer(this);
			if (C.crafterSelected != null && C.hud.craftWindow.isVisible()) C.hud.showRecipes(C.crafterSelected);
		} else {
			if (C.viewing == this) C.hud.showContainer(this);
		}
	}

	/**
	 * Both accessors rebuild a stale inventory first, so callers never get an outdated list.
	 */
	public Inventory<Entity> inventory() {
		if (inventory == null) return null;
		if (containerChanged) onContainerChanged();
		return inventory;
	}
	
	public ArrayList<Entity> getContainer() {
		if (inventory == null) return null;
		if (containerChanged) onContainerChanged();
		return inventory.items;
	}
	
	/**
	 * The grid keeps rounded coordinates, while pos keeps the exact point through offset. Example:
	 * a drop at x 3.4 rounds to 3 with offset .4, so pos.x is 3.4.
	 */
	public void updatePosition(float x, float y) {
		C.entities.updatePosition(this, MathUtils.round(x), MathUtils.round(y));
		pos.x = offset.x + x;
		pos.y = offset.y + y;
		viewDistance = VIEW_ORIGIN.dst(pos.x + radius, pos.y - radius);
	}
	
	/**
	 * Clears viewing and crafter selection; C.selected itself is left set, and only its action
	 * window entry is removed.
	 */
	public void deselect() {
		if (C.viewing == this) {
			C.viewing = null;
			C.hud.hideInventories();
		}
		
		if (C.crafterSelected == this) {
			C.hud.hideRecipes();
			C.crafterSelected = null;
		}
		
		if (C.selected == this && C.hud.actionWindow.isVisible()) {
			C.hud.actionWindow.remove(this);
		}
	}
	
	/**
	 * 0 means no reaction is pending.
	 */
	private byte nextReaction;
	
	/**
	 * PICKED goes to the controller with the target as subject. The listed reactions are
	 * stored in nextReaction and played on a later update.
	 */
	public void react(byte reaction, Entity target) {
		if (reaction == Reaction.PICKED) {
			if (controller != null) {
				controller.react(target, reaction);
			}
		} else {
			// An item inside a container turns and animates its owner instead of itself.
			Entity reacting = owner == null? this: owner;
			
			boolean reacted = false;
			if (reaction == Reaction.HIT || reaction == Reaction.ATTACK || 
					reaction == Reaction.CONSUME || reaction == Reaction.DROP ||
					reaction == Reaction.DEAD || reaction == Reaction.DENIED ||
					reaction == Reaction.RESPAWN || reaction == Reaction.EQUIP ||
					reaction == Reaction.STRIP || reaction == Reaction.STUCK) {
				// Buffered reactions keep the entity awake for 10 seconds.
				nextReaction = reaction;
				reacted = true;
				
				awake = true;
				sleepCheckTime = 10f;
				
				if (id == C.playerId) {
					if (reaction == Reaction.DEAD) {
						onPlayerDeath();
					} else if (reaction == Reaction.RESPAWN) {
						C.vision.refreshVision();
						containerChanged = true;
					} else if (reaction == Reaction.STUCK && motionState != null) {
						if (walking) {
							motionState.destX = (short)posX;
							motionState.destY = (short)posY;
						}
					}
				} else if (reaction == Reaction.DENIED) {
					// DENIED is only played for the player.
					nextReaction = 0;
				}
				
				// The death counts for achievements only when the entity was selected or belongs
				// to the enemy group.
				if (reaction == Reaction.DEAD) {
					if (C.selected == this || 
							(dna != null && Group.match(Group.ENEMY, dna.group))) {
						C.achievements.event(C.player, reaction, this);
					}
				}
			}
			
			if (target != null) {
				// CRAFT and SWITCH go straight to the target. They skip facing and the action
				// animation.
				if (reaction == Reaction.SWITCH || reaction == Reaction.CRAFT) {
					if (target.controller != null) target.controller.react(target, reaction);
					else target.nextReaction = reaction;
					
					if (id == C.playerId) C.achievements.event(this, reaction, target);
					
					return;
				}
				
				// The reacting entity turns toward the target before the controller is told.
				reacting.dir.x = target.pos.x - reacting.pos.x;
				reacting.dir.y = target.pos.y - reacting.pos.y;
				reacting.dir.nor();
				reacting.angle = (int)(reacting.dir.angle() / 45f);
				
				// Reactions not in the buffered list are played by the target instead.
				if (!reacted) {
					target.nextReaction = reaction;
				}
				
				if (controller != null) {
					controller.cause(this, target, reaction);
				}
				
				if (id == C.playerId) {
					C.achievements.event(this, reaction, target);
					
					// VIEW opens the target's inventory, unless the target is the player.
					if (reaction == Reaction.VIEW) {
						target.containerChanged = true;
						if (target != C.player) C.viewing = target;
					} else if (reaction == Reaction.PICK) {
						nextReaction = reaction;
						// A picked item stays selected only when it is a stash container.
						if (target == C.selected && 
								(target.dna.container == null || !target.dna.container.stash))
							target.deselect();
						
						if (executeAfterPicking != null) {
							executeAfterPicking.run();
							executeAfterPicking = null;
						}
					} else if (reaction == Reaction.EXTRACT) {
						target.deselect();
					} else if (reaction == Reaction.DENIED) {
						deselect();
					} else if (reaction == Reaction.COMPLETED) {
						C.hud.showWavesCompleted();
					}
				}
			}
			
			// Reactions other than PICKED, CRAFT and SWITCH end here and start the .25 second
			// action animation on the reacting entity.
			reacting.actionAnimationTime = .25f;
		}
	}

	private void onPlayerDeath() {
		containerChanged = true;
		C.hud.hideAll();
		C.hud.showDeadEffect();
	}

	/**
	 * Sends DROP for items inside a container and DRAG for items already in the world. The
	 * sub-cell offset keeps the sprite where it was released: for x 7.3, the server gets 7, offset
	 * is .3 and pos.x stays 7.3.
	 */
	public void drop(float x, float y, int slot) {
		Drop drop = new Drop();
		drop.id = C.playerId;
		drop.targetId = id;
		drop.x = MathUtils.round(x);
		drop.y = MathUtils.round(y);
		drop.fromSlot = slot;
		
		if (pickState.isInsideContainer()) {
			C.messenger.send(M.DROP, drop);
		} else {
			C.messenger.send(M.DRAG, drop);
		}
		
		offset.x = x - drop.x;
		offset.y = y - drop.y;
		
		updatePosition(drop.x, drop.y);
	}

	public void remove() {
		C.entities.dispose(id);
	}
	
	/**
	 * Builds an entity from a dna without server data: state is reset, applied at once, and the
	 * controller updated.
	 */
	public void setupDnaLocally(Dna dna) {
	    reset(dna, 0, 0, 0, 100, 100);
	    applyStates();
	    controller.update(this, 0f);
    }
	
	@Override
	public String toString() {
		return dnaState == null? "Entity Null DNA:" + id: dnaState.dna.name + ":" + id;
	}

	public boolean isContainerFull() {
		return containerAmount >= 1;
	}

	/**
	 * A square test on each axis: posX 10 with range 2 accepts x 12 but not x 13.
	 */
	public boolean inActionRange(int x, int y) {
		return inActionRange(x, y, dna.actionRange);
	}
	
	public boolean inActionRange(float x, float y, float range) {
		float dx = Math.abs(posX - x);
		float dy = Math.abs(posY - y);
		
		return dx <= range && dy <= range;
	}
	
	@Override
	public int compareTo(Entity o) {
		return viewDistance < o.viewDistance? -1: viewDistance > o.viewDistance? 1: 0;
	}

	/**
	 * Only marks the inventory for rebuild; the contents come from the children found during the
	 * rebuild.
	 */
	public void clearContainer() {
		if (inventory == null || dnaState.dna.container == null) return;
		containerChanged = true;
	}

	/**
	 * The text shows for 10 seconds; then update restores the name label or removes the label.
	 */
	public void talk(String text) {
		talkingTimer = 10f;
		setLabel(text);
	}
}
