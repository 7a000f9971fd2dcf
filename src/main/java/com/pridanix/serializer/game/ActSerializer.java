/*
 * Reads and writes an Act as two ints, id then targetId, followed by one action byte, which makes
 * the 9 bytes that SIZE states.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Act;

import java.nio.ByteBuffer;

public class ActSerializer extends Serializer<Act> {

	private static final int SIZE = 9;
	/**
	 * The one Act that alloc hands out on every call, so each decode through this serializer
	 * overwrites the fields left by the previous one.
	 */
	private final Act DATA = new Act();

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Act alloc() {
		return DATA;
	}

	@Override
	public void free(Act data) {
	}

	@Override
	protected void writeContent(Act data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.targetId);
		buffer.put(data.action);
	}

	@Override
	protected void readContent(Act data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.targetId = buffer.getInt();
		data.action = buffer.get();
	}
}
