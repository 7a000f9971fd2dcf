/*
 * Writes life state as an int id followed by health, stamina and container as 16-bit values, and
 * reads them back in that order into one reused instance.
 */
package com.pridanix.serializer.state;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.state.LifeState;

import java.nio.ByteBuffer;

public class LifeStateSerializer extends Serializer<LifeState> {

    /**
     * This is the sum of the four field widths written below; keep it in step with writeContent.
     */
    private static final int SIZE = INT + SHORT + SHORT + SHORT;
    private final LifeState instance = new LifeState();

	public LifeStateSerializer() {
	}

	@Override
	public int size() {
        return SIZE;
	}

	@Override
	public LifeState alloc() {
		return instance;
	}

	@Override
	public void free(LifeState data) {
	}

	@Override
    public void writeContent(LifeState data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putShort(data.health);
		buffer.putShort(data.stamina);
		buffer.putShort(data.container);
	}

	@Override
    public void readContent(LifeState data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.health = buffer.getShort();
		data.stamina = buffer.getShort();
		data.container = buffer.getShort();
	}
}
