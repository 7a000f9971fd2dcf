/*
 * Pool of Modifier objects; the two overrides tell the pool how to build its array and each new
 * element.
 */
package com.pridanix.server.entity;

import com.renrevex.ge.data.Pool;

public class Modifiers extends Pool<Modifier> {
    @Override
    protected Modifier[] createArray(int size) {
        return new Modifier[size];
    }

    @Override
    protected Modifier create() {
        return new Modifier();
    }
}
