/*
 * Creates Vorbis sounds that share one lazily built sound pool and releases that pool on dispose.
 */
package com.renrevex.games.zombieraiders.support.audio;

import android.util.Log;

import com.badlogic.gdx.audio.Sound;
import com.pridanix.client.sound.SoundManager;

public class CustomSoundManager implements SoundManager {
	private CustomSoundPool soundPool;

	@Override
	public Sound newSound(String filename) {
		// The pool is built on the first sound request, and again after dispose, so disposing then
		// loading more sounds still works.
		if (soundPool == null) {
			soundPool = new CustomSoundPool();
			Log.v("CustomSoundPool", "SoundPool create");
		}

		return new VorbisSound(filename, soundPool);
	}

	@Override
	public void dispose() {
		if (soundPool != null) {
			soundPool.dispose();
			soundPool = null;
			Log.v("CustomSoundPool", "SoundPool disposed");
		}
	}
}
