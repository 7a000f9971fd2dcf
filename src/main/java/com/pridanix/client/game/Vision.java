/*
 * Holds the client's view of the world: a square grid of 128x128 terrain chunks, per-frame entity
 * layers and a running time of day. update re-anchors the terrain view when the player is at least
 * 12 units from the last anchor, or right after loading, by recording viewPositionX/Y and setting
 * isDirty. refreshVision forces that re-anchor on the next update, and onTerrainLoaded rebuilds
 * the minimap and ends loading. Entities are added each frame through the add methods and dropped
 * again by clear.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.api.world.WorldState;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Layer;
import com.pridanix.client.game.hud.MiniMapTexture;

public class Vision {

	public int viewPositionX;
	public int viewPositionY;

	public boolean isDirty;
	public int terrainLoadProgress;

	public final int size;
	public final int chunks;
	public final TerrainChunk[][] terrain;

	public float timeOfTheDay;

	public final Layer visibleEntities;
	public final Layer mappedEntities;
	public final Layer particleLayer;
	public final Layer[] layers;

	static final float RANGE = 14.4f;
	/**
	 * Squared distance compared with dst2, so the re-anchor threshold is 12 world units.
	 */
	static final float TERRAIN_RANGE = 12f * 12f;

	public final WorldState worldState;

	Vector2 lastTerrainPos;
	Vector2 pos;
	public boolean isLoading;
	private boolean justLoaded;

	public Vision(int worldSize) {

		// Starts far away so the first update always re-anchors: from (-1000,-1000) to (0,0) dst2
		// is 2,000,000, well above 144.
		lastTerrainPos = new Vector2(-1000, -1000);
		pos = new Vector2();

		this.size = worldSize;
		// For example a world size of 1024 gives 8 chunks per side.
		chunks = worldSize / 128;
		terrain = new TerrainChunk[chunks][chunks];

		visibleEntities = new Layer();

		mappedEntities = new Layer();

		particleLayer = new Layer();

		layers = new Layer[11];
		for (int i = 0; i < layers.length; i++) {
			layers[i] = new Layer();
		}

		worldState = new WorldState();

		isLoading = true;
		justLoaded = false;
	}

	public void refreshVision() {
		Ge.log.v("Refreshing vision");
		// Pushes the anchor far away so the next update's dst2 exceeds the threshold.
		lastTerrainPos.add(-100000, -100000);
	}

	public void onTerrainLoaded() {

		MiniMapTexture.dispose();
		MiniMapTexture.create(this);

		isLoading = false;
		justLoaded = true;
	}

	public void update(float delta, int playerX, int playerY) {

		timeOfTheDay += delta;

		pos.x = playerX;
		pos.y = playerY;
		float distance2 = lastTerrainPos.dst2(pos);

		// justLoaded forces one re-anchor after terrain loads even if the player has not moved.
		if (justLoaded || distance2 >= TERRAIN_RANGE) {

			justLoaded = false;

			lastTerrainPos.set(pos);

			this.viewPositionX = playerX;
			this.viewPositionY = playerY;

			isDirty = true;
			Ge.log.v("Vision - updating terrain @ " + playerX + ":" + playerY);
		}
	}

	public void add(Entity entity) {
		visibleEntities.add(entity);
		// entity.layer indexes into layers, so it must lie between 0 and 10.
		layers[entity.layer].add(entity);
	}

	public void addParticle(Entity entity) {
		particleLayer.add(entity);
	}

	public void addShadow(Entity entity) {
		// Shadows share layer 0 with entities whose layer is 0.
		layers[0].add(entity);
	}

	public void addToMap(Entity entity) {
		mappedEntities.add(entity);
	}

	public void clear() {
		// Only counts are reset; the layers keep their old entity references until they are
		// overwritten.
		mappedEntities.count = 0;
		visibleEntities.count = 0;
		particleLayer.count = 0;

		for (int i = 0; i < layers.length; i++) {
			layers[i].count = 0;
		}
	}

	public Dna terrainAt(float x, float y) {

		// Coordinates are rounded and clamped into the world. For example (130.4, 5.6) gives cell
		// (130, 6), chunk terrain[0][1] and cell data[6][2]; note both arrays are indexed [y][x].
		int terrainX = MathUtils.round(x);
		int terrainY = MathUtils.round(y);

		if (terrainX < 0) {
			terrainX = 0;
		}
		if (terrainY < 0) {
			terrainY = 0;
		}

		if (terrainX >= size) {
			terrainX = size - 1;
		}
		if (terrainY >= size) {
			terrainY = size - 1;
		}

		int chunkX = terrainX / 128;
		int chunkY = terrainY / 128;

		TerrainChunk chunk = terrain[chunkY][chunkX];

		// No terrain while the chunk is not loaded yet.
		if (chunk == null) {
			return null;
		}

		int x2 = terrainX % 128;
		int y2 = terrainY % 128;

		return DnaMap.get(chunk.data[y2][x2]);
	}
}
