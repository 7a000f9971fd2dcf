package com.renrevex.games.zombieraiders.support.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.badlogic.gdx.utils.Disposable;

/**
 * Plays one PCM buffer at a time on a streaming AudioTrack. run() does the blocking writes and is
 * meant for a worker thread.
 */
public class CustomSoundPlayer implements Disposable, Runnable {
	public volatile boolean isPlaying;
	private AudioTrack track;
	private short[] samples;

	public CustomSoundPlayer(int samplingRate, boolean mono) {
		int type = mono ? AudioFormat.CHANNEL_OUT_MONO
				: AudioFormat.CHANNEL_OUT_STEREO;
		// The track buffer is the platform minimum for 16-bit PCM at this rate and channel layout.
		int minSize = AudioTrack.getMinBufferSize(samplingRate, type,
				AudioFormat.ENCODING_PCM_16BIT);
		track = new AudioTrack(AudioManager.STREAM_MUSIC, samplingRate, type,
				AudioFormat.ENCODING_PCM_16BIT, minSize,
				AudioTrack.MODE_STREAM);
	}

	public void prepare(short[] samples, float volume) {
		// A player that is still busy ignores new requests.
		if (isPlaying)
			return;
		this.samples = samples;
		track.setStereoVolume(volume, volume);
		isPlaying = true;
		track.play();
	}

	@Override
	public void dispose() {
		track.release();
	}

	@Override
	public void run() {
		if (!isPlaying)
			return;
		int i = 0, written = 0;
		// keep writing the remaining samples until the whole buffer is written, or the track
		// fails (it was released)
		while (i < samples.length && (written = track.write(samples, i, samples.length - i)) >= 0)
			i += written;
		// Cleared only after all samples are written or the track failed, which frees the player
		// for the pool.
		isPlaying = false;
		if (written >= 0) track.stop();
	}
}
