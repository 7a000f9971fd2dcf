/*
 * Serializes an Identifiable as exactly one int, its id, so the fixed size reported is INT and the
 * write and read are mirror images.
 */
package com.pridanix.serializer;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.Identifiable;

import java.nio.ByteBuffer;

public class IdentifiableSerializer extends Serializer<Identifiable> {

	@Override
	public Identifiable alloc() {
		return new Identifiable();
	}

	@Override
	public void free(Identifiable data) {

	}

	@Override
	protected int size() {
		return INT;
	}

	@Override
	protected void writeContent(Identifiable data, ByteBuffer buffer) {
		buffer.putInt(data.id);
	}

	@Override
	protected void readContent(Identifiable data, ByteBuffer buffer) {
		data.id = buffer.getInt();
	}
}
