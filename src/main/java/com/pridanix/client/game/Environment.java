/*
 * Chooses an ambient event (WAVE, NIGHT or DAY) from the world state every couple of seconds,
 * switches music when that event changes, plays random one-off ambient sounds, and eases two
 * screen-effect values. update is the only driver and must be called each frame with the elapsed
 * time. It reads C.vision.worldState and C.player, so both must already be set. addEmission fills
 * the event table beforehand; the keys update looks up are DAY, NIGHT and WAVE. desaturation and
 * warning are outputs for other code to read.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.math.MathUtils;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.sound.Sounds;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Environment {

    public static final String DAY = "DAY";
    public static final String NIGHT = "NIGHT";
    public static final String WAVE = "WAVE";

    /**
     * Seconds between event checks; rateTimer starts equal to it, so the first check runs on the
     * update after the first positive dt.
     */
    public final float rate = 2.0f;

    /**
     * Bounds in seconds for the random delay between ambient one-shot sounds.
     */
    static final float MIN_RATE = 30;
    static final float MAX_RATE = 60;

    /**
     * Divisor for worldState.time; a time of 288 gives a factor of 0.8, the first DAY threshold.
     */
    static final float SIX_HOURS = 60 * 6;
    private static final float WAVE_DESATURATION = 0.45f;
    public final Map<String, Emission> emissions = new HashMap<String, Emission>();
    private float nextSoundTimer = MathUtils.random(MIN_RATE, MAX_RATE);
    private float rateTimer = rate;

    /**
     * Last applied event; null until the first check, so that check always counts as a change.
     */
    private String event;
    private Emission emission;

    public float desaturation;

    public float lowLifeEffectTime;
    public float warning;

    public boolean wave;
    public boolean resumed;
    public float waveTransitionTime;

    /**
     * Space-separated id lists are split into arrays; a null list stays null, which update treats
     * as having no sounds or no music. A repeated event name replaces the earlier entry, and event
     * must not be null.
     */
    public void addEmission(String event, String soundIds, String musicIds) {
        String[] sounds = soundIds == null ? null : soundIds.split(" ");
        String[] musics = musicIds == null ? null : musicIds.split(" ");
        emissions.put(event.toUpperCase(Locale.ROOT), new Emission(sounds, musics));
    }

    public void update(float dt) {

        if (rateTimer > rate) {

            String nextEvent;

            // A waveState of 0 selects WAVE; any other value picks by time of day.
            if (C.vision.worldState.waveState == 0) {

                nextEvent = WAVE;
                wave = true;

            } else {

                wave = false;
                // The branches reduce to NIGHT below 0.8, DAY from 0.8 up to 3, and NIGHT from 3
                // on; e.g. time 400 gives 1.11, which is DAY.
                float timeFactor = C.vision.worldState.time / (SIX_HOURS);

                if (timeFactor < .8f) {
                    nextEvent = NIGHT;
                } else if (timeFactor < 1f) {
                    nextEvent = DAY;
                } else if (timeFactor < 2f) {
                    nextEvent = DAY;
                } else if (timeFactor < 3f) {
                    nextEvent = DAY;
                } else if (timeFactor < 3.2f) {
                    nextEvent = NIGHT;
                } else {
                    nextEvent = NIGHT;
                }
            }

            // resumed forces the music to be re-chosen even when the event is unchanged, and is
            // cleared once used.
            if (!nextEvent.equals(event) || resumed) {
                Ge.log.v("Environment changed to " + nextEvent + " resumed=" + resumed);
                resumed = false;
                emission = emissions.get(nextEvent);
                if (emission == null || emission.musics == null) {
                    Sounds.stopMusic(true);
                } else {
                    // Comparing with == works because event and nextEvent are only ever assigned
                    // these constant references. When leaving WAVE the music is stopped instead of
                    // replaced, so no new track starts until the event changes again or resumed is
                    // set.
                    if (nextEvent == WAVE) {
                        Sounds.playMusic(emission.getRandomMusic(), false);
                    } else if (event == WAVE) {
                        Sounds.stopMusic(true);
                    } else {
                        Sounds.playMusic(emission.getRandomMusic(), false);
                    }
                }
                event = nextEvent;
            }
            rateTimer = 0;
        } else {
            rateTimer += dt;
        }

        // One-shot sounds come from whichever emission was last applied, at a random volume
        // between 0.7 and 1.
        if (nextSoundTimer < 0) {
            nextSoundTimer = MathUtils.random(MIN_RATE, MAX_RATE);
            if (emission != null && emission.sounds != null) {
                String sound = emission.sounds[MathUtils.random(emission.sounds.length - 1)];
                Sounds.playMusicOnce(sound, MathUtils.random(0.7f, 1f));
            }
        } else {
            nextSoundTimer -= dt;
        }

        // waveTransitionTime moves 0.2 per second, so a full fade takes 5 seconds; after 1 second
        // desaturation is 0.2 * 0.45 = 0.09.
        if (wave) {
            if (waveTransitionTime < 1) {
                waveTransitionTime += dt * 0.2f;
                if (waveTransitionTime > 1) {
                    waveTransitionTime = 1;
                }
                desaturation = waveTransitionTime * WAVE_DESATURATION;
            } else {
                desaturation = WAVE_DESATURATION;
            }
        } else {
            if (waveTransitionTime > 0) {
                waveTransitionTime -= dt * 0.2f;
                if (waveTransitionTime < 0) {
                    waveTransitionTime = 0;
                }
                desaturation = waveTransitionTime * WAVE_DESATURATION;
            } else {
                desaturation = 0;
            }
        }

        // While life or stamina is below the danger level, warning pulses between 0 and 1 with a
        // 2-second period. Afterwards it fades at 0.5 per second. lowLifeEffectTime resets only
        // when warning reaches 0, so a relapse mid-fade continues the old sine phase.
        if (C.player.life < Entity.DANGER_LIFE_LEVEL || C.player.stamina < Entity.DANGER_LIFE_LEVEL) {
            lowLifeEffectTime += dt;
            warning = MathUtils.sin(lowLifeEffectTime * MathUtils.PI) * 0.5f + 0.5f;
        } else {
            if (warning > 0) {
                warning = warning - (dt * 0.5f);
                if (warning < 0) {
                    warning = 0;
                    lowLifeEffectTime = 0;
                }
            }
        }
    }

    /**
     * Holds one event's sound and music id arrays; either may be null.
     */
    public class Emission {
        final String[] sounds;
        final String[] musics;

        public Emission(String[] sounds, String[] musics) {
            this.sounds = sounds;
            this.musics = musics;
        }

        /**
         * Returns null when there is no music list or it is empty.
         */
        public String getRandomMusic() {

            String s = null;

            if (musics != null && musics.length != 0) {
                int i = MathUtils.random(musics.length - 1);
                s = musics[i];
            }

            return s;
        }
    }
}
