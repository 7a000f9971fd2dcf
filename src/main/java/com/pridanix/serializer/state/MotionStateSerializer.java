/*
 * Encodes motion state as a fixed record: int id, float x and y, 16-bit destination x and y, float
 * velocity and a 16-bit terrain DNA value. The current position is sent as floats while the
 * destination is sent as shorts. Decoding fills the single instance that alloc returns, so its
 * contents last only until the next decode.
 */
package com.pridanix.serializer.state;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.state.MotionState;

import java.nio.ByteBuffer;

public class MotionStateSerializer extends Serializer<MotionState> {

    /**
     * The terms follow writeContent's field order, one per field.
     */
    static final int SIZE = INT
            + FLOAT
            + FLOAT
            + SHORT
            + SHORT
            + FLOAT
            + SHORT;

    private final MotionState instance = new MotionState();

	public MotionStateSerializer() {
	}

	@Override
	public int size() {
        return SIZE;
	}

	@Override
	public MotionState alloc() {
		return instance;
	}

	@Override
	public void free(MotionState data) {
	}

	@Override
    public void writeContent(MotionState data, ByteBuffer buffer) {
		buffer.putInt(data.id);
	    buffer.putFloat(data.x);
	    buffer.putFloat(data.y);
	    buffer.putShort(data.destX);
	    buffer.putShort(data.destY);
	    buffer.putFloat(data.vel);
	    buffer.putShort(data.terrainDna);
	}

	@Override
    public void readContent(MotionState data, ByteBuffer buffer) {
		data.id = buffer.getInt();
	    data.x = buffer.getFloat();
	    data.y = buffer.getFloat();
	    data.destX = buffer.getShort();
	    data.destY = buffer.getShort();
	    data.vel = buffer.getFloat();
	    data.terrainDna = buffer.getShort();
	}
}
