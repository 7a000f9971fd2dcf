/*
 * Pools particle entities and runs each through the ParticleController that spawned it. emit
 * allocates the controller's amount of entities and lets the controller place them. update
 * advances live ones, passes those near the player to C.vision and C.lights, and returns inactive
 * ones to the pool.
 */
package com.pridanix.client.particle;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Pool;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import java.util.HashMap;
import java.util.Map;

public class Particles extends Pool<Entity> {
	private static final int MAX_PARTICLES = 150;
	public final Map<String, ParticleController> map = new HashMap<String, ParticleController>();
	
	@Override
	protected Entity[] createArray(int size) {
		return new Entity[size];
	}

	@Override
	protected Entity create() {
		return new Entity();
	}
	
	public void addController(String name, ParticleController pc){
		map.put(name, pc);
	}
	
	public void emit(String name, Entity e) {
		emit(name, e.layer, e.pos.x, e.pos.y);
	}

	public void emit(String name, int layer, float x, float y) {
		// Checked once per call, so a burst that starts below 150 is emitted in full.
		if(size < MAX_PARTICLES){
			ParticleController pc = map.get(name);
			
			if(pc == null){
				Ge.log.e("Particle effect not found: " + name);
			} else {
				for (int i = 0; i < pc.amount; i++) {
					Entity e = alloc();
					e.particleController = pc;
					e.active = true;
					e.layer = layer;
					pc.init(e, x, y);
				}
			}
		}
	}
	
	public void update(float delta){
		// In low-end mode nothing is advanced or freed.
		if(!C.settings.lowEndMode){
			for(int i=0; i<size; i++){
				Entity e = items[i];
				
				if(e != null){
					e.particleController.update(e, delta);
					
					if(e.active){
						float rx = C.player.pos.x - e.pos.x;
						float ry = C.player.pos.y - e.pos.y;
						// Compares squared distance to the player against the zoom-scaled cull
						// radius, widened by the squared scale so large particles stay visible
						// farther away.
						boolean culledOut = !(rx*rx + ry*ry < Entity.CULL_DISTANCE*C.settings.zoom + e.scale.x*e.scale.x);
						
						if(!culledOut){
							C.vision.add(e);
							
							if(e.particleController.light > 0)
								C.lights.add(e.pos.x, e.pos.y, e.particleController.light, e.color);
						}
						
					} else { 
						free(i);
						// Revisits index i after freeing it.
						i--;
					}
				}
			}
		}
	}
}
