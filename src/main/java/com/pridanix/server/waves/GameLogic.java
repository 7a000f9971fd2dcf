/*
 * Drives the wave cycle of the running world from a per-frame update. About once a second it
 * lazily builds a Waves instance, finds the portals and the wave starter entity, and decides when
 * the next wave starts and with what delay and difficulty multiplier. While a wave runs, every
 * frame forwards dt to it; when the wave ends, the portals are deactivated, completion is marked
 * after the last wave and the multiplier is raised. Separately, every 30 seconds of dt it asks the
 * level stats generator whether the objectives are met and, once they are, sends the stats to each
 * active session and stops checking. init must run before update, as it sets this starting state.
 */
package com.pridanix.server.waves;

import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.world.LevelStats;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.session.Session;
import com.pridanix.types.Difficulty;
import com.pridanix.types.Reaction;
import com.pridanix.api.M;

import java.util.ArrayList;

public class GameLogic {

	/**
	 * Starting values for difficultyMultiplier, chosen when Waves is first built; any difficulty
	 * other than Easy or Normal gets the hard value.
	 */
	private static final float NORMAL_INITIAL_DIFFICULTY = 1.0f;
	private static final float HARD_INITIAL_DIFFICULTY = 1.4f;
	private static final float EASY_INITIAL_DIFFICULTY = 0.9f;
	
	/**
	 * Used both as the wave delay when no starter is required and as the negative checkTimer that
	 * postpones the next starter search.
	 */
	private static final float DELAY_CONTINUOUS = 60;
	
	/**
	 * Delays passed to Waves.start on starter levels; the _FIRST values apply while
	 * worldState.wave is below zero.
	 */
	private static final float DELAY_EASY = 15f;
	private static final float DELAY_NORMAL = 60f*7;
	private static final float DELAY_NORMAL_FIRST = 10f;
	private static final float DELAY_HARD = 60f*3;
	private static final float DELAY_HARD_FIRST = 60f*7;
	private static final float DELAY_COMPLETED = 15f;

	/**
	 * Added after each wave that ends once all waves are completed, so Normal goes 1.0, 1.1, 1.2
	 * and so on.
	 */
	private static final float AFTER_WAVES_DIFFICULTY_FACTOR = 0.1f;
	
	private float difficultyMultiplier;
	
	private Entity waveStarter;

	private boolean inactivePortals;
	private boolean inactive;
	private boolean wavesCompleted;
	private boolean waveStarterRequired;
	private static final String ACTIVE_PORTAL = "WavePortal";
	private static final String INACTIVE_PORTAL = "InactivePortal";
	private static final String ACTIVE_WAVE_STARTER = "ActiveWaveStarter";
	private static final String INACTIVE_WAVE_STARTER = "InactiveWaveStarter";
	
	public Waves waves;
	private final ArrayList<Entity> portals = new ArrayList<Entity>();
	/**
	 * Counts checks, roughly one per second, toward waves.interval on levels without a starter.
	 */
	private int secondsSinceLastWave;
	private boolean checkingObjectives;

	public float checkTimer;

	public float objectivesTimer;

	public void init() {
		waves = null;
		checkTimer = 0;
		objectivesTimer = 0;
		
		waveStarter = null;

		inactive = true;
		inactivePortals = true;
		wavesCompleted = false;
		waveStarterRequired = true;
		secondsSinceLastWave = 0;
		checkingObjectives = true;
	}

	public void update(float dt) {
		// checkTimer accumulates dt and is reset to 0 after each check, so this block runs about
		// once per second.
		if (checkTimer >= 1.0f) {
			if (waves == null) {
				waves = new Waves(S.world);
				
				if (S.world.worldState.difficulty == Difficulty.Easy) {
					difficultyMultiplier = EASY_INITIAL_DIFFICULTY;
				} else if (S.world.worldState.difficulty == Difficulty.Normal) {
					difficultyMultiplier = NORMAL_INITIAL_DIFFICULTY;
				} else {
					difficultyMultiplier = HARD_INITIAL_DIFFICULTY;
				}
				
				wavesCompleted = S.world.worldState.wave >= S.world.worldState.waveCount;
				// An interval of 0 means waves are started through a wave starter entity;
				// otherwise they start automatically after interval checks.
				waveStarterRequired = waves.interval == 0;
				
				// A saved wave in progress makes the first inactive check reach the interval at
				// once, so the wave is loaded without waiting.
				if (!waveStarterRequired && S.world.worldState.waveState >= 0) {
					secondsSinceLastWave = waves.interval;
				}
			}
			
			if (waveStarterRequired && waveStarter == null) {
				portals.clear();
				for (int i = 0; i < S.world.entities.size; i++) {
					Entity e = S.world.entities.items[i];
					if (e == null || !e.active || e.dna == null) continue;
					
					if (INACTIVE_PORTAL.equalsIgnoreCase(e.dna.name) || ACTIVE_PORTAL.equalsIgnoreCase(e.dna.name)) {
						portals.add(e);
					}
					
					else if (INACTIVE_WAVE_STARTER.equalsIgnoreCase(e.dna.name) || ACTIVE_WAVE_STARTER.equalsIgnoreCase(e.dna.name)) {
						waveStarter = e;						
					} 
				}
				
				// With checkTimer at -60, about 61 seconds of dt pass before it reaches 1 and the
				// search runs again.
				if (waveStarter == null) {
					Ge.log.v("Unable to find InactiveWaveStarter entity. Checking again in 60 seconds");
					checkTimer = -DELAY_CONTINUOUS;
					return;
				} else {
					waveStarter.requestBroadcastStates = true;
					waveStarter.requestForceBroadcastStates = true;
				}
			}
			
			if (inactive) {
				if (waveStarterRequired) {
					// waves start once the starter is active; hard mode activates it automatically
					if (ACTIVE_WAVE_STARTER.equalsIgnoreCase(waveStarter.dna.name)) {
						inactive = false;
					} else if (S.world.worldState.difficulty == Difficulty.Hard && !wavesCompleted) {
						waveStarter.morph(DnaMap.get(ACTIVE_WAVE_STARTER), false);
						inactive = false;
					}
				} else {
					// With an interval of 30, the next wave begins on the 30th check after the
					// previous one ended.
					secondsSinceLastWave++;
					if (secondsSinceLastWave >= waves.interval) {
						Ge.log.v("Starting wave (using interval: " + waves.interval + ")");
						
						secondsSinceLastWave = 0;
						inactive = false;
						portals.clear();
						
						for (int i = 0; i < S.world.entities.size; i++) {
							Entity e = S.world.entities.items[i];
							if (e == null || !e.active || e.dna == null) continue;
							if (INACTIVE_PORTAL.equalsIgnoreCase(e.dna.name) || ACTIVE_PORTAL.equalsIgnoreCase(e.dna.name)) {
								portals.add(e);
							}
						}
					}
				}
			} else { // active: load the saved wave or start the next one
				// A wave is only created here, at the first check after becoming active; while one
				// is running this branch does nothing.
				if (waves.wave == null) {
					if (S.world.worldState.waveState >= 0) {
						Ge.log.v("Loading previous wave");
						waves.load(portals, difficultyMultiplier);
					} else {
						float delay;
						
						if (waveStarterRequired) {
							if (wavesCompleted) {
								delay = DELAY_COMPLETED;
							} else {
								byte d = S.world.worldState.difficulty;
								if (d == Difficulty.Easy) {
									delay = DELAY_EASY;
								} else if (d == Difficulty.Normal) {
									delay = S.world.worldState.wave < 0 ? DELAY_NORMAL_FIRST : DELAY_NORMAL;
								} else if (d == Difficulty.Hard) {
									delay = S.world.worldState.wave < 0 ? DELAY_HARD_FIRST : DELAY_HARD;
								} else {
									delay = DELAY_NORMAL;
								}
							}
						} else {
							delay = DELAY_CONTINUOUS;
						}
						// On Normal with a starter, the first wave gets delay 10 and later waves
						// 420.
						waves.start(S.world.worldState.wave + 1, portals, difficultyMultiplier, delay);
					}
				}
			}
			
			checkTimer = 0;
			
		} else {
			checkTimer += dt;
		}
		
		// Runs every frame, not only on checks, so the running wave advances with each dt.
		if (!inactive && waves.wave != null) {
			waves.update(dt);
			
			if (waves.wave == null) {
				Ge.log.v("Wave " + S.world.worldState.wave + " has ended");
				inactive = true;
				updatePortals(false);
				
				// Completion is detected when the wave that just ended has index waveCount - 1.
				if (!wavesCompleted && S.world.worldState.wave == S.world.worldState.waveCount - 1) {
					wavesCompleted = true;
					
					// notify players that the level is done, only on waves levels
					if (waveStarterRequired) {
						for (Session session: S.sessions.active) {
							session.player.react(Reaction.COMPLETED, session.player.id);
						}
					}
				}
				
				// Morphing the starter back to inactive makes the inactive branch wait until it is
				// active again before the next wave.
				if ((S.world.worldState.difficulty == Difficulty.Easy || wavesCompleted) && waveStarterRequired) {
					if (waveStarter != null) {
						Ge.log.v(waveStarter + " is morphing to " + INACTIVE_WAVE_STARTER + (wavesCompleted ? "(waves completed)" : " (easy mode)"));
						waveStarter.morph(DnaMap.get(INACTIVE_WAVE_STARTER), false);
					}
				}
				
				if (wavesCompleted) {
					difficultyMultiplier += AFTER_WAVES_DIFFICULTY_FACTOR;
				}
			} else if (inactivePortals) {
				updatePortals(true);
			}
		}
		
		if (checkingObjectives) {
			objectivesTimer += dt;
			// Objectives are sampled once per 30 seconds of dt, whatever the wave state.
			if (objectivesTimer > 30) {
				objectivesTimer = 0;
				if (S.levelStatsGenerator != null) {
					LevelStats stats = S.levelStatsGenerator.generateStats(S.world);
					if (stats.completed) {
						Ge.log.v("Checking objectives, completed=" + stats.completed);
						for (int i = 0; i < S.sessions.active.length; i++) {
							Session s = S.sessions.active[i];
							stats.id = s.player.id;
							s.messenger.send(M.LEVEL_STATS, stats);
						}
						checkingObjectives = false;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Morphs every collected portal to the active or inactive portal form; on levels without a
	 * starter portals are left unchanged and inactivePortals stays true.
	 */
	private void updatePortals(boolean activate) {
		if (waveStarterRequired) {
			inactivePortals = !activate;
			
			Dna morphTo = activate ? DnaMap.get(ACTIVE_PORTAL) : DnaMap.get(INACTIVE_PORTAL);
			for (Entity portal: portals) {
				portal.morph(morphTo, false);
			}
		}
	}

}
