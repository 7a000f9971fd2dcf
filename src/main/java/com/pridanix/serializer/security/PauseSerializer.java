/*
 * Carries a single paused flag as one byte, 1 for true and 0 for false.
 */
package com.pridanix.serializer.security;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.session.Pause;

import java.nio.ByteBuffer;

public class PauseSerializer extends Serializer<Pause> {

    /**
     * This field is static, so all PauseSerializer objects hand out and overwrite this same
     * object.
     */
    private static final Pause DATA = new Pause();

    public PauseSerializer() {
    }

    @Override
    public Pause alloc() {
        return DATA;
    }

    @Override
    public void free(Pause data) {
    }

    @Override
    protected int size() {
        return BYTE;
    }

    @Override
    protected void writeContent(Pause data, ByteBuffer buffer) {
        buffer.put((byte) (data.paused ? 1 : 0));
    }

    @Override
    protected void readContent(Pause data, ByteBuffer buffer) {
        // Any byte other than 1 decodes as not paused.
        data.paused = buffer.get() == 1;
    }
}
