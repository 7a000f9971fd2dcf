/*
 * Animates a player character each tick and routes action effects for it. setup must run first: it
 * stores the scale, layer, icon and pick settings and loads a walking sheet and a swimming sheet,
 * each with four direction rows. init copies fixed display flags onto a new entity. update then
 * picks the body sheet by terrain height, the facing row and mirroring via rotateByAngle, and the
 * animation frame, and plays footsteps, timed emissions and the equipped-item overlay. react and
 * cause look up effects in per-action tables that addReaction and addCause fill.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.C;
import com.pridanix.client.entity.CharSprite;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.HudAssets;

public class PlayerEntityController implements EntityController {

	public static final int FRAME_WALK_LEFT  = 0;
	public static final int FRAME_STAND      = 1;
	public static final int FRAME_WALK_RIGHT = 2;
	public static final int FRAME_MODIFY     = 3;

	/**
	 * Walk cycle of left step, stand, right step, stand. walkFrame indexes this array, so index 0
	 * is the left step and index 2 the right step.
	 */
	private static final int[] FRAMESET_WALK = { FRAME_WALK_LEFT, FRAME_STAND, FRAME_WALK_RIGHT, FRAME_STAND };


	private CharSprite charSprite;

	private float scale;
	private TextureRegion icon;
	private boolean showInMap;
	private int layer;
	private int pickPriority;
	private byte selection;

	/**
	 * Both tables are indexed directly by the action byte, so only actions 0 to 29 fit.
	 */
	Effect[]   reactions = new Effect[30];
	Emission[] causes = new Emission[30];
	private Effect emission;
	private float emissionSoundRate;
	private float emissionParticleRate;

	@Override
	public void init(Entity e) {
		e.blood = false;
		e.offset.set(0, 0);
		e.setColor(1, 1, 1, 1);
		e.pickPriority = pickPriority;
		e.selectionMode = selection;
	}

	@Override
	public void update(Entity e, float dt) {
		e.scale.x = scale;
		e.scale.y = scale;
		e.layer = layer;

		// Each timer adds dt and fires once it passes its rate, then restarts at 0 and drops the
		// remainder. With a rate of 0.5 and a dt of 0.2 it fires on the third tick, at 0.6.
		if (emission!=null) {
			e.emissionSoundTime += dt;
			if (e.emissionSoundTime > emissionSoundRate) {
				e.emissionSoundTime = 0;
				emission.emitSound(e);
			}

			e.emissionParticleTime += dt;
			if (e.emissionParticleTime > emissionParticleRate) {
				e.emissionParticleTime = 0;
				emission.emitParticles(e);
			}
		}

		Sprite[][] frames;
		boolean swiming = false;

		// Terrain lower than 30 counts as water. With no terrain the land sheet is used.
		if (e.terrainDna != null && e.terrainDna.height < 30) {
			// draw sea body
			frames = charSprite.swiming;
			swiming = true;
		}
		else {
			// draw land body
			frames = charSprite.walking;
		}

		// rotateByAngle also sets the sign of e.scale.x, which overrides the value written above,
		// so mirroring comes from there.
		int frameDirection = rotateByAngle(e.scale, e.angle);
		Sprite[] frameDir  = frames[frameDirection];

		// While an action animation runs, the frame is held at FRAME_MODIFY and the walk timer
		// does not advance.
		if (e.actionAnimationTime > 0) {
			e.actionAnimationTime -= dt;
			e.frame = FRAME_MODIFY;
		}
		else {
			e.frameTime += dt;
			if (e.frameTime > e.frameRate) {
				e.frameTime = 0;

				// Reset walkFrame to -1 so the next step starts the cycle at index 0.
				if (e.velocity < 0.05f) {
					// stand
					e.frameRate = 0.1f;
					e.frame = FRAME_STAND;
					e.walkFrame = -1;
				}
				else {
					// walk
					e.frameRate = 1f / (2.25f * (e.velocity+1));
					e.walkFrame = (e.walkFrame+1) % FRAMESET_WALK.length;
					e.frame = FRAMESET_WALK[e.walkFrame];

					boolean sound = false;
					// Swimming plays one sound per cycle, on the left step. Walking plays two, on
					// both the left and right steps.
					if (swiming) {
						if (e.walkFrame == 0) sound = true;
					}
					else {
						if (e.walkFrame == 0 || e.walkFrame == 2) sound = true;
					}

					if (sound) {
						Effect sfx = C.context.footsteps.get(e.terrainDna);
						if (sfx != null) {
							sfx.execute(e);
						}
					}
				}
			}
		}

		// Each direction row needs at least four sprites, because FRAME_MODIFY is 3.
		e.sprite = frameDir[e.frame];

		if (e.equipped != null) {
			// The first update after equipping only looks up the overlay sheet. The overlay sprite
			// first appears on the following update.
			if (e.equipSprites == null) {
				e.equipSprites = C.context.equip.get(e.equipped.dna.name);
				e.equipSprite = null;
			}
			else {
				// While swimming, the item shows only during the action frame.
				if (swiming) {
					if (e.frame == FRAME_MODIFY) {
						e.equipSprite = e.equipSprites[frameDirection][e.frame];
					}
					else {
						e.equipSprite = null;
					}
				}
				else {
					e.equipSprite = e.equipSprites[frameDirection][e.frame];
				}
			}
		}
		else {
			e.equipSprite = null;
		}
	}

	@Override
	public boolean isVisibleOnTheMap(Entity e) {
		return this.showInMap;
	}

	@Override
	public TextureRegion icon(Entity e) {
		return icon;
	}

	@Override
	public TextureRegion craftIcon() {
		return icon;
	}

	@Override
	public int recipePriority() {
		return 0;
	}

	@Override
	public void setup(
		int spriteX,
		int spriteY,
		int spriteResolution,

		float red,
		float green,
		float blue,
		float alpha,

		float scale,
		int layer,

		int iconX,
		int iconY,
		int frames,
		float frameRate,
		boolean snap,
		boolean hasOffset,

		float offsetX,
		float offsetY,

		int craftIconX,
		int craftIconY,

		boolean showInMap,
		int pickPriority,
		int recipePriority,
		boolean floating,
		boolean blood,
		byte selection
	) {

		this.showInMap     = showInMap;
		this.pickPriority  = pickPriority;
		this.icon          = HudAssets.getIcon(iconX, iconY);
		this.layer         = layer;
		this.scale         = scale;
		this.selection     = selection;

		charSprite         = new CharSprite();
		charSprite.walking = EntityAssets.charFrames(spriteX, spriteY, 4, spriteResolution);
		// The swimming sheet is read from fixed sheet coordinates, so every player shares it
		// whatever spriteX and spriteY are.
		charSprite.swiming = EntityAssets.charFrames(3200, 900, 4, spriteResolution);
	}

	@Override
	public void addReaction(byte action, Effect effect) {
		reactions[action] = effect;
	}

	@Override
	public void addCause(byte action, Emission emission) {
		causes[action] = emission;
	}

	@Override
	public void addEmission(float soundRate, float particleRate, Effect effect) {
		this.emissionSoundRate = soundRate;
		this.emissionParticleRate = particleRate;
		this.emission = effect;
	}

	@Override
	public void react(Entity e, byte action) {
		Effect reaction = reactions[action];
		if (reaction != null) {
			reaction.execute(e);
		}
	}

	@Override
	public void cause(Entity e, Entity target, byte action) {
		Emission cause = causes[action];
		if (cause != null) {
			// The effect is applied to the target, not to the acting entity e.
			cause.apply(target);
		}
	}

	@Override
	public boolean snap() {
		return false;
	}

	/**
	 * Maps the 0–7 angle to a sheet row and sets the mirroring. Angles 1–4 use row 0 and angles 0,
	 * 5, 6 and 7 use row 1. Angles 1, 2, 5 and 6 flip scale.x negative. For example, angle 5 gives
	 * row 1, mirrored. Any other value leaves scale.x unchanged and returns row 0.
	 */
	public int rotateByAngle(Vector2 scale, int angle) {
		int f = 0;

		if (angle == 1 || angle == 2) {
			scale.x = -this.scale;
		}
		else if (angle == 5 || angle == 6) {
			scale.x = -this.scale;
			f = 1;
		}
		else if (angle == 7 || angle == 0) {
			scale.x = this.scale;
			f = 1;
		} else if (angle == 3 || angle == 4) {
			scale.x = this.scale;
		}

		return f;
	}
}
