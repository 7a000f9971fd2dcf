/*
 * Writes a Drop as four ints (id, targetId, x, y) and one byte for fromSlot, 17 bytes matching
 * SIZE. Here x and y stay full ints, unlike the shorts used in Move and Craft.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Drop;

import java.nio.ByteBuffer;

public class DropSerializer extends Serializer<Drop> {

	private static final int SIZE = 17;
	/**
	 * The single Drop returned by every alloc, so each decode overwrites the last one.
	 */
	private final Drop DATA = new Drop();

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Drop alloc() {
		return DATA;
	}

	@Override
	public void free(Drop data) {
	}

	@Override
	protected void writeContent(Drop data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.targetId);
		buffer.putInt(data.x);
		buffer.putInt(data.y);
		// fromSlot is cut to one byte, so only 0..127 read back unchanged. For example, 200 reads
		// back as -56.
		buffer.put((byte) data.fromSlot);
	}

	@Override
	protected void readContent(Drop data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.targetId = buffer.getInt();
		data.x = buffer.getInt();
		data.y = buffer.getInt();
		data.fromSlot = buffer.get();
	}
}
