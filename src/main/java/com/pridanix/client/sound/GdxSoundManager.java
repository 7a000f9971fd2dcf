/*
 * Creates libGDX sounds from internal files for SoundHolder.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.pridanix.client.C;

public class GdxSoundManager implements SoundManager {

	@Override
	public Sound newSound(String filename) {
		return Gdx.audio.newSound(C.internal(filename));
	}

	/**
	 * Owns nothing itself; SoundHolder.dispose releases the sounds.
	 */
	@Override
	public void dispose() {

	}

}
