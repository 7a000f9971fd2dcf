/*
 * Wraps one sound file, loading it on first play through the shared sound manager and dropping
 * repeats that come too close together, timed by a shared clock that Sounds.update sets each
 * frame. The first play waits on a short-lived thread until the sound has had time to load; later
 * plays start at once. stop and dispose clear the timestamp so the next play is never throttled.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.renrevex.ge.Ge;

public class SoundHolder implements Disposable{
	private final static float INTERVAL_TIME = 100; // Milliseconds between the sound repetitions
	public static long CURRENT_TIME;
	private final String filename;
	public Sound sound;
	public long lastPlayedTime;
	
	public SoundHolder(String filename) {
		this.filename = filename;
	} 
	
	public void play(final float volume){
		// lastPlayedTime starts at 0, so nothing plays until CURRENT_TIME has been set; with
		// CURRENT_TIME 1000 and lastPlayedTime 950, the 50 ms gap is dropped.
		if(CURRENT_TIME - lastPlayedTime > INTERVAL_TIME){
			lastPlayedTime = CURRENT_TIME;
			
			if(sound == null){
				try {
					sound = Sounds.soundManager.newSound(filename);
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(150);
							} catch (InterruptedException e) {
								
							}
							// Reads the field again after the wait, so a holder disposed in the
							// meantime plays nothing.
							Sound loaded = sound;
							if(loaded != null){
								loaded.play(volume);
							}
						}
					}.start();
				} catch(GdxRuntimeException e){
					// sound stays null here, so the next accepted play tries to load it again.
					Ge.log.e("Unable to load sound: " + filename);
				}
				
			} else {
				sound.play(volume);
			}
		}
	}
	
	public void play(){
		play(1f);
	}
	
	public void stop(){
		lastPlayedTime = 0;
		if(sound != null){
			sound.stop();
		}
	}
	
	@Override
	public void dispose() {
		if(sound != null){
			lastPlayedTime = 0;
			sound.stop();
			sound.dispose();
			sound = null;
		}
	}
}
