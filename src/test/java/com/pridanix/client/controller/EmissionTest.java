/*
 * Checks an Emission's timing with an effect whose only visible result is the camera shake timer.
 * With its arguments 0.5 and 1, the test expects a play at 0.1 s, none at 0.4 s, another at 0.7 s,
 * and target.emitting cleared by 1.2 s.
 */
package com.pridanix.client.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;

import org.junit.Test;

public class EmissionTest {

	@Test
	public void causedEffectRepeatsAtItsRateUntilItsTimeRunsOut() {
		// The effect only shakes the camera, so each time it plays shows in C.cameraShakeTimer.
		Emission emission = new Emission(0.5f, 1f, new Effect(null, null, 0, 250));
		Entity target = new Entity();

		emission.apply(target);
		assertSame(emission, target.emitting);

		C.cameraShakeTimer = 0;
		emission.update(target, 0.1f);
		// The effect's last argument, 250, shows up as a shake timer of 0.25.
		assertEquals(0.25f, C.cameraShakeTimer, 0.0001f);

		C.cameraShakeTimer = 0;
		emission.update(target, 0.3f);
		assertEquals(0, C.cameraShakeTimer, 0);
		emission.update(target, 0.3f);
		assertEquals(0.25f, C.cameraShakeTimer, 0.0001f);

		emission.update(target, 0.5f);
		assertNull(target.emitting);
	}
}
