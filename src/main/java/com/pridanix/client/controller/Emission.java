package com.pridanix.client.controller;

import com.pridanix.client.entity.Entity;

/**
 * An effect an entity keeps playing for a while after a cause, once every rate seconds.
 */
public class Emission {
    private final float rate;
    private final float time;
    private final Effect effect;

    public Emission(float rate, float time, Effect effect) {
        this.rate = rate;
        this.time = time;
        this.effect = effect;
    }

    /**
     * Replaces any emission in progress; the first effect plays on the next update.
     */
    public void apply(Entity e) {
        e.emitting = this;
        e.emittingTime = time;
        e.emittingRateTime = 0;
    }

    public void update(Entity e, float dt) {
        e.emittingTime -= dt;
        if (e.emittingTime < 0) {
            e.emitting = null;
            return;
        }

        e.emittingRateTime -= dt;
        if (e.emittingRateTime <= 0) {
            e.emittingRateTime = rate;
            effect.execute(e);
        }
    }
}
