/*
 * Keeps a fixed set of streaming sound players and a thread pool of the same size, so each started
 * sound is written to its track on its own worker thread. play takes the first player whose
 * isPlaying flag is clear, prepares it and hands it to the executor.
 */
package com.renrevex.games.zombieraiders.support.audio;

import com.badlogic.gdx.utils.Disposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomSoundPool implements Disposable{
	private CustomSoundPlayer[] players;
	private ExecutorService service;

	public CustomSoundPool() {
		this(44100, true, 16);
	}

	public CustomSoundPool(int samplingRate, boolean mono,
			int maxSimultaneous) {
		// One thread per player, so every busy player can write at once without queueing.
		service = Executors.newFixedThreadPool(maxSimultaneous);
		players = new CustomSoundPlayer[maxSimultaneous];
		for (int i = 0; i < players.length; i++) {
			players[i] = new CustomSoundPlayer(samplingRate, mono);
		}
	}

	/**
	 * Returns -1 when no player is free
	 */
	protected long play(short[] samples, float volume) {
		for (int i = 0; i < players.length; i++) {
			CustomSoundPlayer player = players[i];
			// prepare sets isPlaying before execute, so a later scan skips this player until its
			// run finishes.
			if (!player.isPlaying) {
				player.prepare(samples, volume);
				service.execute(player);
				return i;
			}
		}
		return -1;
	}

	@Override
	public void dispose() {
		for (int i = 0; i < players.length; i++) {
			players[i].dispose();
		}
		service.shutdown();
	}
}
