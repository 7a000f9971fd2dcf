/*
 * Builds the lighting for the frame, with an ambient color from the time of day, wave and warning
 * tints and a red multiplier, and then draws terrain followed by entities with those lights.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.util.DayColor;

public class Renderer implements Disposable {

	public boolean dayTimeChanged = true;
	
	/**
	 * Starts at −1 so the first frame, at any non-negative time, computes the color.
	 */
	private int lastTimeOfTheDay = -1;
	private final Color ambientColor = new Color();
	private final Camera camera;
	
	public final TerrainRenderer terrainRenderer;
	
	private final EntityRenderer entityRenderer;
	
	public Renderer(Camera camera) {
		this.camera = camera;
		terrainRenderer = new TerrainRenderer();
		entityRenderer = new EntityRenderer();
	}
	
	public void render() {
		// The ambient color is computed on the first frame and then only when the whole minute
		// changes.
		if (lastTimeOfTheDay != (int)C.vision.timeOfTheDay) {
			lastTimeOfTheDay = (int)C.vision.timeOfTheDay;
			DayColor.calculateAmbientColor(ambientColor, lastTimeOfTheDay);
		}
		// Copied fresh each frame from the cached color, so the wave and warning tints never add
		// up across frames.
		C.lights.ambientColor.set(ambientColor);
		if (C.environment.waveTransitionTime > 0) {
			DayColor.applyWaveColor(C.lights.ambientColor, C.environment.waveTransitionTime);
		}
		if (C.environment.warning > 0) {
			// Warning 0.25 gives a multiplier of (1, 0.75, 0.75), a red tint.
			C.lights.multiplierColor.g = C.lights.multiplierColor.b = 1 - C.environment.warning;
			C.lights.multiplierColor.r = 1;
			DayColor.applyWarningColor(C.lights.ambientColor, C.environment.warning);
		} else {
			C.lights.multiplierColor.r = 1;
			C.lights.multiplierColor.g = 1;
			C.lights.multiplierColor.b = 1;
		}
		// Lights are set before both passes, and entities draw over the terrain.
		terrainRenderer.render(camera.combined, C.lights);
		entityRenderer.render(C.vision.layers, C.lights);
	}
	
	public void updateTerrainTexture() {
		if (C.vision.isDirty) {
			// The flag is cleared before the refresh, so one change triggers exactly one rebuild.
			C.vision.isDirty = false;
			terrainRenderer.refresh();
		}
	}
	
	@Override
	public void dispose() {
		terrainRenderer.dispose();
		entityRenderer.dispose();
	}
}
