package com.pridanix.client.sound;

import com.badlogic.gdx.audio.Sound;

/**
 * Creates the game's sounds: GdxSoundManager on desktop, a pooled one on Android.
 */
public interface SoundManager {
	Sound newSound(String filename);

	void dispose();
}
