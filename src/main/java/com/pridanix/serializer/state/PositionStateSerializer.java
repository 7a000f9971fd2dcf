/*
 * Encodes a position state as an int id and four 16-bit values: x, y, rotation and terrain DNA. x,
 * y and rotation are narrowed with casts, so each must fit in -32768..32767 to read back
 * unchanged.
 */
package com.pridanix.serializer.state;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.state.PositionState;

import java.nio.ByteBuffer;

public class PositionStateSerializer extends Serializer<PositionState> {

    private static final int SIZE = INT + SHORT + SHORT + SHORT + SHORT;
    /**
     * Every alloc call returns this object, and each decode overwrites it.
     */
    private final PositionState instance = new PositionState();

	public PositionStateSerializer() {
	}

	@Override
	public int size() {
        return SIZE;
	}

	@Override
	public PositionState alloc() {
		return instance;
	}

	@Override
	public void free(PositionState data) {
	}

	@Override
    public void writeContent(PositionState data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putShort((short) data.x);
		buffer.putShort((short) data.y);
		buffer.putShort((short) data.rotation);
		buffer.putShort(data.terrainDna);
	}

	@Override
    public void readContent(PositionState data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.x = buffer.getShort();
		data.y  = buffer.getShort();
		data.rotation = buffer.getShort();
		data.terrainDna = buffer.getShort();
	}
}
