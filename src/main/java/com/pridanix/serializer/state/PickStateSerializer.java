/*
 * Encodes a pick state as two ints, id and parent id, then a slot and an equipped value as one
 * byte each, decoded in the same order into one reused instance.
 */
package com.pridanix.serializer.state;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.state.PickState;

import java.nio.ByteBuffer;

public class PickStateSerializer extends Serializer<PickState> {

    private static final int SIZE = INT + INT + BYTE + BYTE;
    private final PickState instance = new PickState();

	public PickStateSerializer() {
	}

	@Override
	public int size() {
        return SIZE;
	}

	@Override
	public PickState alloc() {
		return instance;
	}

	@Override
	public void free(PickState data) {
	}

	@Override
    public void writeContent(PickState data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.parentId);
		// slot is narrowed to a byte, so only -128..127 round-trips, and the read returns the
		// signed byte.
		buffer.put((byte) data.slot);
		buffer.put(data.equipped);
	}

	@Override
    public void readContent(PickState data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.parentId = buffer.getInt();
		data.slot = buffer.get();
		data.equipped = buffer.get();
	}
}
