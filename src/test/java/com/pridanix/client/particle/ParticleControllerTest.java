/*
 * Steps one particle through ParticleController: each update moves, scales and fades the entity by
 * the share of its lifetime that has elapsed, and deactivates it when the lifetime runs out.
 */
package com.pridanix.client.particle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.pridanix.client.entity.Entity;

import org.junit.Test;

public class ParticleControllerTest {

	@Test
	public void particleMovesGrowsFadesAndEndsAfterItsTime() {
		ParticleController pc = new ParticleController();
		pc.time = 2;
		pc.fadeInTime = 0;
		pc.startSize = 1;
		pc.endSize = 3;
		pc.minSpeed = pc.maxSpeed = 2;
		pc.minOffset = new Vector2();
		pc.maxOffset = new Vector2();
		pc.minDirection = pc.maxDirection = new Vector2(1, 0);
		pc.startColor = new Color(1, 1, 1, 1);
		pc.endColor = new Color(1, 1, 1, 0);
		Entity e = new Entity();
		e.active = true;

		pc.init(e, 10, 20);
		pc.update(e, 1);

		assertTrue(e.active);
		// Speed 2 along +x for 1 s from (10, 20) gives x 12; half of the 2 s lifetime gives size 1
		// + (3 − 1) × 0.5 = 2 and alpha 0.5.
		assertEquals(12, e.pos.x, 0.0001f);
		assertEquals(20, e.pos.y, 0.0001f);
		assertEquals(2, e.scale.x, 0.0001f);
		assertEquals(0.5f, e.color.a, 0.0001f);

		pc.update(e, 1);
		assertFalse(e.active);
	}
}
