/*
 * Bundle of sound, particle, vibration and camera-shake output that controllers fire for
 * reactions, footsteps and timed emissions. Sound and particle ids arrive as space-separated
 * strings and are split once in the constructor. execute fires everything, while emitSound and
 * emitParticles fire one part each, so emitters can run them on separate timers.
 */
package com.pridanix.client.controller;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.sound.Sounds;

public class Effect {
    /**
     * Squared hearing radius of 7 units. Volume falls linearly with squared distance and is silent
     * at a squared distance of 49 or more.
     */
    public static final float SOUND_DIST = 7 * 7;
    private final int vibrate;
    private final float shake;

    public final String[] sounds;
    public final String[] particles;

    public Effect(String sounds, String particles, int vibrate, int shake) {
        this.vibrate = vibrate;
        // The shake value is stored divided by 1000; for example, 250 becomes 0.25 and is later
        // written into the camera shake timer.
        this.shake = shake / 1000f;
        this.sounds = (sounds == null) ? null : sounds.split(" ");
        this.particles = (particles == null) ? null : particles.split(" ");
    }

    public void execute(Entity e) {
        if (sounds != null && sounds.length > 0) {
            // MathUtils.random(int) is inclusive of its bound, so any of the ids can be picked.
            String soundId = sounds[MathUtils.random(sounds.length - 1)];

            float dst2 = e.pos.dst2(C.cameraPosition);
            if (dst2 <= 0) {
                Sounds.play(soundId, 1f);
            } else {
                // Volume is linear in squared distance: at distance 3 (dst2 9) it is 40/49, about
                // 0.82, and at 7 or beyond nothing plays.
                float volume = (SOUND_DIST - dst2) / SOUND_DIST;
                if (volume > 0) {
                    if (volume > 1f) {
                        volume = 1f;
                    }
                    Sounds.play(soundId, volume);
                }
            }
        }

        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                C.particles.emit(particles[i], e);
            }
        }

        // Vibration also needs the user setting. Shake replaces the current timer value rather
        // than adding to it.
        if (vibrate > 0 && C.settings.vibrate) {
            Gdx.input.vibrate(vibrate);
        }
        if (shake > 0) {
            C.cameraShakeTimer = shake;
        }
    }

    public void emitSound(Entity e) {
        if (sounds != null && sounds.length > 0) {
            String soundId = sounds[MathUtils.random(sounds.length - 1)];

            float dst2 = e.pos.dst2(C.cameraPosition);
            if (dst2 <= 0) {
                Sounds.play(soundId, 1f);
            } else {
                float volume = (SOUND_DIST - dst2) / SOUND_DIST;
                if (volume > 0) {
                    if (volume > 1f) {
                        volume = 1f;
                    }
                    Sounds.play(soundId, volume);
                }
            }
        }
    }

    public void emitParticles(Entity e) {
        if (particles == null) {
            return;
        }

        for (int i = 0; i < particles.length; i++) {
            C.particles.emit(particles[i], e);
        }
    }
}
