/*
 * Encodes world state as a fixed record: a long total time, three 16-bit fields (time, wave, wave
 * count), a float wave state and one difficulty byte. readContent must take the fields in the same
 * order writeContent puts them.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.world.WorldState;

import java.nio.ByteBuffer;

public class WorldStateSerializer extends Serializer<WorldState> {
    /**
     * The field widths are listed in writeContent's order, so a change to any field's type means
     * changing this sum.
     */
    static final int SIZE = LONG
            + SHORT
            + SHORT
            + SHORT
            + FLOAT
            + BYTE;

    public WorldStateSerializer() {
    }

	@Override
    public WorldState alloc() {
        // Each call returns a fresh object, unlike the other serializers here, so decoded values
        // are not shared between calls.
        return new WorldState();
	}

	@Override
    public void free(WorldState data) {
	}

    @Override
    protected int size() {
        return SIZE;
    }

  @Override
    protected void writeContent(WorldState data, ByteBuffer buffer) {
	  buffer.putLong(data.totalTime);
	  buffer.putShort((short) data.time);
	  buffer.putShort((short) data.wave);
	  buffer.putShort((short) data.waveCount);
	  buffer.putFloat(data.waveState);
	  buffer.put(data.difficulty);
    }

  @Override
    protected void readContent(WorldState data, ByteBuffer buffer) {
	  data.totalTime = buffer.getLong();
	  data.time = buffer.getShort();
	  data.wave = buffer.getShort();
	  data.waveCount = buffer.getShort();
	  data.waveState = buffer.getFloat();
	  data.difficulty = buffer.get();
    }
}
