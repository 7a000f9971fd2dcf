/*
 * Holds a static registry of short sounds and looping music tracks, filled from the "sounds" and
 * "musics" elements of the game XML, and crossfades between two music tracks. playMusic makes the
 * new track current at zero volume and keeps the old one, if it is still playing, as fadingMusic.
 * update must be called every frame with the frame delta: it moves the fade along and refreshes
 * SoundHolder's shared clock. A dispose that arrives before loading has finished is postponed
 * through the disposing flag and runs right after the load.
 */
package com.pridanix.client.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.XmlReader;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.types.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * Static class to handle sounds
 */
public class Sounds {
	public static final String INTRO_MUSIC = "Intro";
	public static final String MENU_MUSIC = "Menu";
	public static final String DENIED = "Denied1";
	private static final String LONG_PRESS = "LongPress";
	private static final String CLICK = "Click";
	private static final String ACHIEVEMENT = "Achievement";
	
	public static final String HUD_OPEN = "HudOpen";
	public static final String HUD_CLOSE = "HudClose";

	private static Map<String, SoundHolder> sounds;
	private static Map<String, Music> musics;
	/**
	 * Set when dispose is called before loading finishes; loadFromGameXML checks it once the load
	 * is done.
	 */
	private static boolean disposing;
	private static boolean loaded;
	public static SoundManager soundManager;

	/**
	 * currentMusicVolume runs from 0 to 1 and is scaled by this, so a track that has fully faded
	 * in plays at 0.2.
	 */
	private static final float MUSIC_VOLUME = 0.2f;
	/**
	 * Volume units per second of delta: fading in from 0 takes 1/0.25 = 4 s, and fading out from 1
	 * takes 1/0.2 = 5 s.
	 */
	private static final float FADE_SPEED = 0.25f;
	private static final float FADE_OUT_SPEED = 0.2f;
	private static float currentMusicVolume;
	/**
	 * 1 while fading in, -1 while fading out, 0 when idle.
	 */
	private static int musicFadeDirection = 0;
	private static Music currentMusic;
	private static Music fadingMusic;

	/** Create with a default configuration */
	public static void create() {
		if (Sounds.sounds == null)
			Sounds.sounds = new HashMap<String, SoundHolder>();

		if (Sounds.musics == null)
			Sounds.musics = new HashMap<String, Music>();

		loaded = false;
		disposing = false;
	}

	/** Load all sounds from a config xml */
	public static void loadFromGameXML() {
		loaded = false;
		
		try {
			loadFromGameXml(C.gameXML);
			
			// By this point loaded is true, so the postponed dispose runs for real.
			if (disposing)
				Sounds.dispose();
		} catch (Throwable e){
			Ge.log.e("Unable to load sounds", e);
			C.events.onDeviceError(Constants.ERROR_LOADING_ASSETS);
		}
	}

	/** Load all sounds from a config xml */
	public static void loadFromGameXml(XmlReader.Element xmlRoot) {
		// After a load, repeat calls do nothing until dispose resets loaded.
		if(!loaded){
			Ge.log.v("Loading sounds...");
			
			final XmlReader.Element sounds = xmlRoot.getChildByName("sounds");
			for (int i = 0; i < sounds.getChildCount(); i++) {
				XmlReader.Element el = sounds.getChild(i);
				String id = el.getAttribute("id");
				String src = el.getAttribute("src");
				addSound(id, src);
			}
	
			final XmlReader.Element musics = xmlRoot.getChildByName("musics");
			for (int i = 0; i < musics.getChildCount(); i++) {
				XmlReader.Element el = musics.getChild(i);
				String id = el.getAttribute("id");
				String src = el.getAttribute("src");
				addMusic(id, src);
			}
			
			loaded = true;
		}
	}

	/** Add a sound */
	public static void addSound(String id, String filename) {
		// The manager and maps are created on demand, so sounds can be added before create has
		// been called.
		if(soundManager == null)
			soundManager = new GdxSoundManager();
		
		if(sounds == null)
			create();
		
		// The first registration of an id wins and later duplicates are ignored; only the file
		// name is stored, and the sound loads on its first play.
		if (!Sounds.sounds.containsKey(id)) {
			Sounds.sounds.put(id, new SoundHolder(filename));
		}
	}

	/** Add a music */
	public static void addMusic(String id, String filename) {
		if (!Sounds.musics.containsKey(id)) {
			// Music, unlike a sound, is opened at once and loops by default.
			Music music = Gdx.audio.newMusic(C.internal(filename));
			music.setLooping(true);
			Sounds.musics.put(id, music);
		}
	}

	/** Play a sound by ID */
	public static void play(String id) {
		if (C.settings.soundEnabled) {
			// Unknown ids are ignored silently.
			SoundHolder holder = sounds.get(id);
			if (holder != null) {
				holder.play();
			}
		}
	}

	/** Play a sound by ID at the given volume */
	public static void play(String id, float volume) {
		if (C.settings.soundEnabled) {
			SoundHolder holder = sounds.get(id);
			if (holder != null) {
				holder.play(volume);
			}
		}
	}
	
	public static void playMusicOnce(String music, float volume) {
		if (C.settings.musicEnabled) {
			try {
				Music m = musics.get(music);
				// Plays outside the fade state: currentMusic is left untouched, and a missing id
				// ends up in the catch and is logged.
				m.setLooping(false);
				m.setVolume(volume);
				m.play();
				
			} catch (Throwable e) {
				Ge.log.e("Sounds.playMusicOnce("+music+") error", e);
			}
		}
	}

	/** Start playing a music if the music is enabled */
	public static void playMusic(String music) {
		playMusic(music, true);
	}
	
	public static void playMusic(String music, boolean loop) {
		if (C.settings.musicEnabled) {
			try {
				Music nextMusic = musics.get(music);
				
				if(nextMusic == null){
					Ge.log.e("Music not found: " + music);
					
				} else {
					// The same track is restarted only if it has stopped, and the fade-in
					// continues from the current volume.
					if (nextMusic == currentMusic) {
						if(!currentMusic.isPlaying()){
							currentMusic.setLooping(loop);
							currentMusic.play();
						}
						
					} else {
						if (currentMusic != null) {
							if (currentMusic.isPlaying()) {
								// An older fading track is stopped first, so at most two tracks
								// play at once.
								if (fadingMusic != null) {
									fadingMusic.stop();
								}
								fadingMusic = currentMusic;
							}
						}
						
						currentMusic = nextMusic;
						currentMusic.setLooping(loop);
						currentMusic.play();
						// Starts silent; update raises the volume from here.
						currentMusic.setVolume(0f);
						currentMusicVolume = 0f;
					}
					
					musicFadeDirection = 1;
				}
			} catch (Throwable e){
				// References are cleared so later calls start from a clean state.
				currentMusic = null;
				fadingMusic = null;
				Ge.log.e("Sounds.playMusic("+music+") error", e);
			}
		}
	}

	public static void stopMusic(boolean fade) {
		try{
			if (fadingMusic != null) {
				fadingMusic.stop();
				fadingMusic = null;
			}
			if (currentMusic != null) {
				if (fade) {
					// Only sets the direction; update stops the track once the volume drops below
					// zero.
					musicFadeDirection = -1;
				} else {
					currentMusic.stop();
				}
			}
		} catch (Throwable e){
			currentMusic = null;
			Ge.log.e("Sounds.stopMusic() error", e);
		}
	}

	public static void update(float delta) {
		if (C.settings.soundEnabled) {
			// The SoundHolder throttle compares against this clock, so sounds are spaced only
			// while sound is enabled.
			SoundHolder.CURRENT_TIME = System.currentTimeMillis();
		}
		
		if (C.settings.musicEnabled) {
			try {
				if (musicFadeDirection > 0) {
					// With delta 0.016 this adds 0.004 per frame, about 250 frames at 60 fps to
					// reach full volume.
					currentMusicVolume += FADE_SPEED * delta;
	
					if (currentMusicVolume >= 1f) {
						currentMusicVolume = 1f;
						currentMusic.setVolume(currentMusicVolume * MUSIC_VOLUME);
						musicFadeDirection = 0;
	
						if (fadingMusic != null) {
							fadingMusic.stop();
							fadingMusic = null;
						}
	
					} else {
						if (fadingMusic != null)
							fadingMusic.setVolume((1f - currentMusicVolume) * MUSIC_VOLUME);
					}
	
					if (currentMusic != null)
						currentMusic.setVolume(currentMusicVolume * MUSIC_VOLUME);
	
				} else if (musicFadeDirection < 0) {
					currentMusicVolume -= delta * FADE_OUT_SPEED;
	
					// Stops only after the volume goes below zero, so the last frame can overshoot
					// before it is clamped.
					if (currentMusicVolume < 0) {
						musicFadeDirection = 0;
						currentMusicVolume = 0;
						currentMusic.stop();
	
					} else {
						currentMusic.setVolume(currentMusicVolume * MUSIC_VOLUME);
					}
				}
				
			} catch (Throwable e) {
				currentMusic = null;
				fadingMusic = null;
				Ge.log.e("Sounds.update() error", e);
				e.printStackTrace();
			}
		}
	}

	public static void playClick() {
		// Returns without playing if sounds were never created or have been disposed.
		if (sounds != null) {
			play(CLICK);
		}
	}
	
	public static void playLongPress() {
		play(LONG_PRESS);
	}
	
	public static void playAchievement(){
		play(ACHIEVEMENT);
	}
	
	public static void stopAll(){
		if(sounds != null) {
			// SoundHolder.stop also clears each throttle, so the next play of any sound goes
			// through.
			for (SoundHolder sound : sounds.values()) {
				sound.stop();
			}
		}
		if(musics != null) {
			for (Music music : musics.values()) {
				music.stop();
			}
		}
	}

	/** Dispose all sounds and musics */
	public static void dispose() {
		Ge.log.v("Disposing sounds...");
		
		// Before a load has finished, disposing is postponed until the load completes.
		if(!loaded){
			disposing = true;
		} else {
			try {
				if (soundManager != null)
					soundManager.dispose();
	
				if (sounds != null) {
					for (SoundHolder sound : sounds.values()) {
						sound.dispose();
					}
				}
	
				if (musics != null) {
					for (Music music : musics.values()) {
						music.stop();
						music.dispose();
					}
					musics.clear();
				}
			} catch (Throwable e) {
				Ge.log.e("Issue disposing sounds: " + e.getClass() + " - " + e.getMessage());
			}
			
			// With the maps null and loaded false, a later loadFromGameXml rebuilds everything
			// from scratch.
			sounds = null;
			musics = null;
			currentMusic = null;
			fadingMusic = null;
			
			loaded = false;
			disposing = false;
			Ge.log.v("Disposed sounds");
		}
	}
	
	public static void pauseMusic(){
		try{
			if (currentMusic != null) {
				// pause keeps the playback position, and resumeMusic continues from there with
				// play.
				currentMusic.pause();
			}
		} catch (Throwable e){
			currentMusic = null;
			Ge.log.e("Sounds.pauseMusic() error", e);
		}
	}
	
	public static void resumeMusic(){
		try{
			if (currentMusic != null) {
				currentMusic.play();
			}
		} catch (Throwable e){
			currentMusic = null;
			Ge.log.e("Sounds.pauseMusic() error", e);
		}
	}
	
	public static void pause(){
		if (sounds != null) {
			// Each holder is disposed rather than only stopped, so its next play reloads the file
			// and goes through the delayed first-play path.
			for (SoundHolder sound : sounds.values()) {
				sound.dispose();
			}
		}
	}
}
