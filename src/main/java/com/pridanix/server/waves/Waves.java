package com.pridanix.server.waves;

import com.badlogic.gdx.math.MathUtils;
import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.world.WorldState;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;
import com.pridanix.types.Group;
import com.pridanix.api.M;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Waves of enemies coming out of the portals. A started wave counts worldState.waveState down to
 * 0, then each portal lets out (wave + 1) * multiplier enemies (the moving dnas of group enemy);
 * the wave ends, and waveState turns -1, once all of them are gone.
 */
public class Waves {

	private static final int WAVE_COUNT = 5;
	/**
	 * Seconds between waves on a world without a wave starter.
	 */
	private static final int CONTINUOUS_INTERVAL = 60 * 5;
	private static final int PORTAL_RANGE = 2;
	private static final String ACTIVE_WAVE_STARTER = "ActiveWaveStarter";
	private static final String INACTIVE_WAVE_STARTER = "InactiveWaveStarter";

	/**
	 * Seconds between waves, or 0 when a wave starter in the world starts them.
	 */
	public int interval;
	/**
	 * The wave waiting or running, null when there is none.
	 */
	public Wave wave;

	private final World world;
	private final ArrayList<Dna> enemies = new ArrayList<Dna>();

	public static class Wave {
		public final int number;
		public final ArrayList<Entity> portals;
		public final float multiplier;
		public final ArrayList<Entity> enemies = new ArrayList<Entity>();
		public boolean spawned;

		Wave(int number, ArrayList<Entity> portals, float multiplier) {
			this.number = number;
			this.portals = new ArrayList<Entity>(portals);
			this.multiplier = multiplier;
		}
	}

	public Waves(World world) {
		this.world = world;

		for (Dna dna : DnaMap.listAll()) {
			if (Group.match(dna.group, Group.ENEMY) && dna.speed > 0) {
				enemies.add(dna);
			}
		}
		Collections.sort(enemies, new Comparator<Dna>() {
			@Override
			public int compare(Dna a, Dna b) {
				return a.id - b.id;
			}
		});

		interval = CONTINUOUS_INTERVAL;
		for (int i = 0; i < world.entities.size; i++) {
			Entity e = world.entities.items[i];
			if (e != null && e.active && e.dna != null
					&& (ACTIVE_WAVE_STARTER.equalsIgnoreCase(e.dna.name) || INACTIVE_WAVE_STARTER.equalsIgnoreCase(e.dna.name))) {
				interval = 0;
				break;
			}
		}

		if (world.worldState.waveCount == 0) {
			world.worldState.waveCount = WAVE_COUNT;
		}
	}

	/**
	 * Starts wave number after delay seconds.
	 */
	public void start(int number, ArrayList<Entity> portals, float multiplier, float delay) {
		wave = new Wave(number, portals, multiplier);
		world.worldState.wave = number;
		world.worldState.waveState = delay;
		Ge.log.v("Wave " + number + " starts in " + delay + "s (" + portals.size() + " portals)");
		S.sessions.broadcast(M.WORLD_STATE, world.worldState);
	}

	/**
	 * Resumes the saved wave: its countdown, or, when it was running, the enemies still in the
	 * world.
	 */
	public void load(ArrayList<Entity> portals, float multiplier) {
		wave = new Wave(world.worldState.wave, portals, multiplier);
		if (world.worldState.waveState == 0) {
			wave.spawned = true;
			for (int i = 0; i < world.entities.size; i++) {
				Entity e = world.entities.items[i];
				if (isEnemy(e)) {
					wave.enemies.add(e);
				}
			}
		}
	}

	public void update(float dt) {
		if (wave == null) {
			return;
		}

		WorldState state = world.worldState;
		if (!wave.spawned) {
			state.waveState -= dt;
			if (state.waveState <= 0) {
				state.waveState = 0;
				spawn(wave);
				S.sessions.broadcast(M.WORLD_STATE, state);
			}
		} else {
			for (int i = wave.enemies.size() - 1; i >= 0; i--) {
				if (!isEnemy(wave.enemies.get(i))) {
					wave.enemies.remove(i);
				}
			}
			if (wave.enemies.isEmpty()) {
				wave = null;
				state.waveState = -1;
				S.sessions.broadcast(M.WORLD_STATE, state);
			}
		}
	}

	private void spawn(Wave wave) {
		wave.spawned = true;
		if (enemies.isEmpty()) {
			Ge.log.e("Wave " + wave.number + ": no dna of group enemy can move");
			return;
		}

		int count = Math.max(1, MathUtils.round((wave.number + 1) * wave.multiplier));
		for (Entity portal : wave.portals) {
			if (!portal.active) {
				continue;
			}
			for (int i = 0; i < count; i++) {
				Dna dna = enemies.get(MathUtils.random(enemies.size() - 1));
				int x = portal.posX + MathUtils.random(-PORTAL_RANGE, PORTAL_RANGE);
				int y = portal.posY + MathUtils.random(-PORTAL_RANGE, PORTAL_RANGE);
				if (!S.pathFinder.isValidLocation(dna, x, y)) {
					x = portal.posX;
					y = portal.posY;
				}
				wave.enemies.add(world.entities.create(dna, x, y));
			}
		}
		Ge.log.v("Wave " + wave.number + " started with " + wave.enemies.size() + " enemies");
	}

	private static boolean isEnemy(Entity e) {
		return e != null && e.active && !e.controlled && e.exists() && e.dna != null
				&& Group.match(e.dna.group, Group.ENEMY) && e.dna.speed > 0 && e.lifeState.health > 0;
	}
}
