/*
 * Encodes a DNA state as an int id and the DNA's id as a 16-bit value; decoding looks the DNA
 * object back up through DnaMap by that id.
 */
package com.pridanix.serializer.state;

import com.renrevex.ge.data.Serializer;
import com.pridanix.DnaMap;
import com.pridanix.api.state.DnaState;

import java.nio.ByteBuffer;

public class DnaStateSerializer extends Serializer<DnaState> {
	private final DnaState instance = new DnaState();

	public DnaStateSerializer() {
	}

	@Override
	public int size() {
		return DYNAMIC;
	}

	@Override
	public DnaState alloc() {
		return instance;
	}

	@Override
	public void free(DnaState data) {
	}

	@Override
	protected void writeContent(DnaState data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		// data.dna must be non-null here, or the dereference throws.
		buffer.putShort((short) data.dna.id);
	}

	@Override
	protected void readContent(DnaState data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.dna = DnaMap.get(buffer.getShort());
	}
}
