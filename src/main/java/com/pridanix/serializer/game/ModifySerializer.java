/*
 * Encodes a Modify as three ints, id, targetId and modifierId, which make the 12 bytes SIZE
 * states, and decodes them in the same order.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Modify;

import java.nio.ByteBuffer;

public class ModifySerializer extends Serializer<Modify> {

	private static final int SIZE = 12;
	/**
	 * The one Modify returned by alloc for every decode. Its fields are overwritten each time, and
	 * free has nothing to release.
	 */
	private final Modify DATA = new Modify();

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Modify alloc() {
		return DATA;
	}

	@Override
	public void free(Modify data) {
	}

	@Override
	protected void writeContent(Modify data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.targetId);
		buffer.putInt(data.modifierId);
	}

	@Override
	protected void readContent(Modify data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.targetId = buffer.getInt();
		data.modifierId = buffer.getInt();
	}
}
