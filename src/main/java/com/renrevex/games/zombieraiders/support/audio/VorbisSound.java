/*
 * Loads an Ogg Vorbis asset fully into memory as PCM samples and plays it through the shared
 * custom pool. Playback is fire-and-forget: play returns the pool's player index or -1, while
 * looping, stopping, pausing and per-sound adjustments do nothing.
 */
package com.renrevex.games.zombieraiders.support.audio;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.audio.io.VorbisDecoder;
import com.badlogic.gdx.files.FileHandle;

public class VorbisSound implements Sound {
	private short[] samples;
	private final CustomSoundPool soundPool;

	public VorbisSound(String filename, CustomSoundPool soundPool) {
		this.soundPool = soundPool;

		// The asset is copied once to external storage under pridanix/ with a .kft suffix. Every
		// load decodes from that copy.
		FileHandle out = Gdx.files.external("pridanix/" + filename + ".kft");
		if (!out.exists()) {
			FileHandle in = Gdx.files.internal(filename);
			in.copyTo(out);
		}
		
		// Decoding everything up front means each play only passes the sample array to the pool,
		// with no decoding at play time.
		VorbisDecoder decoder = new VorbisDecoder(out);
		samples = decoder.readAllSamples();
		decoder.dispose();
	}

	@Override
	public long play() {
		// Volume 1 is full volume on both channels.
		return soundPool.play(samples, 1);
	}

	@Override
	public long play(float volume) {
		return soundPool.play(samples, volume);
	}

	@Override
	public long loop() {
		// Looping is not done; no sound starts and 0 is returned.
		return 0;
	}

	@Override
	public void stop() {
	}

	@Override
	public void dispose() {
		// Dropping the array only releases memory; calling play afterwards would pass null samples
		// to the pool.
		samples = null;
	}

	@Override
	public long loop(float volume) {
		return 0;
	}

	@Override
	public long loop(float volume, float pitch, float pan) {
		return 0;
	}

	@Override
	public void setLooping(long soundId, boolean looping) {
	}

	@Override
	public void setPitch(long soundId, float pitch) {
	}

	@Override
	public void setVolume(long soundId, float volume) {
	}

	@Override
	public long play(float volume, float pitch, float pan) {
		// Pitch and pan are ignored; only the volume reaches the pool.
		return play(volume);
	}

	@Override
	public void setPan(long soundId, float pan, float volume) {
	}

	@Override
	public void stop(long soundId) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void pause(long soundId) {
	}

	@Override
	public void resume(long soundId) {
	}
}
