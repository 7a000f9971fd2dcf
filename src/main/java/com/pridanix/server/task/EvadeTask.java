package com.pridanix.server.task;

import com.pridanix.api.dna.Dna;
import com.pridanix.api.player.Act;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.Log;

/**
 * Picks one walk target away from the target entity during init. execute then finishes on the
 * first tick.
 */
public class EvadeTask implements Task<Act> {

	private Entity target;
	
	@Override
	public boolean init(Entity actor, Act data) {
		boolean result = false;
		
		// Get target
		this.target = S.entity(data.targetId);
		
		// Entity not found
		if (target == null) {
			
			Log.notFound(getClass(), actor, data.targetId);
			
		}
		
		// Target found
		else {
			
			// Get target direction (scaled by squared distance)
			float dx = actor.posX - this.target.posX;
			float dy = actor.posY - this.target.posY;
			// len is the squared distance, so the step shrinks as distance grows. For example, dx
			// = 3, dy = 0 gives len 9, and the first x step is random(5, 7) * 3 / 9, about 2
			// tiles.
			float len = Math.round(dx * dx + dy * dy);
			
			// Avoid zero distance
			if (len < 1) {
				// Identical positions would divide by zero, so the actor flees diagonally instead.
				dx = 1;
				dy = 1;
				len = 1;
			}
			
			// Try 4 times for walkable spot
			for (int i = 4; i > 0; --i) {

				// Get next random location
				int tx = (int) (actor.posX + (MathUtils.random(i + 1, i + 3) * dx / len));
				// The x range narrows as i counts down (5..7 on the first try, 2..4 on the last).
				// The y range always starts at 2.
				int ty = (int) (actor.posY + (MathUtils.random(2, i + 3) * dy / len));

				// Skip out of world bounds
				if (tx <= 0 || tx >= S.world.size - 1 || ty <= 0 || ty >= S.world.size - 1) {
					continue;
				}
				
				// Skip invalid terrain
				Dna terrainDna = S.world.terrainAt(tx, ty);
				// Surface 0 can be walked by everything. Otherwise the actor's mobility must share
				// a bit with the surface.
				if (terrainDna.surface > 0 && (actor.dna.mobility & terrainDna.surface) == 0) {
					continue;
				}
				
				// Set walk target
				actor.move(tx, ty);
				
				// Success
				result = true;
				break;
				
			}
			
		}
		
		return result;
	}

	@Override
	public boolean execute(Entity actor, float dt) {
		return true;
	}

	@Override
	public void stop(Entity actor) {
		// nothing
	}
	
	@Override
	public String toString() {
		return "EvadeTask (" + this.target + ")";
	}
	
}
