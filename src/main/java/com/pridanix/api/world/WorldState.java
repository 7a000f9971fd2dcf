package com.pridanix.api.world;

/**
 * time is the minute of the day (360 is 06:00). waveState is the seconds left to the next wave,
 * 0 while one runs and -1 when idle.
 */
public class WorldState {
	public long totalTime;
	public int time;
	public int wave;
	public int waveCount;
	public float waveState;
	public byte difficulty;

	public int getHours() {
		return time / 60;
	}

	public int getMinutes() {
		return time % 60;
	}

	/** Advances the clock one minute, wrapping at midnight. */
	public void increaseMinute() {
		totalTime++;
		time = (time + 1) % (24 * 60);
	}

	public static WorldState copy(WorldState src, WorldState dst) {
		if (dst == null) dst = new WorldState();
		dst.totalTime = src.totalTime;
		dst.time = src.time;
		dst.wave = src.wave;
		dst.waveCount = src.waveCount;
		dst.waveState = src.waveState;
		dst.difficulty = src.difficulty;
		return dst;
	}
}
