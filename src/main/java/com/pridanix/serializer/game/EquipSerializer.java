/*
 * Encodes an Equip as the id and itemId ints followed by the equipSlot and toSlot bytes, the 10
 * bytes that SIZE reports. Reads use the same order and fill the shared DATA object that alloc
 * returns on every call.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Equip;

import java.nio.ByteBuffer;

public class EquipSerializer extends Serializer<Equip> {

	static final int SIZE = 10;
	private final Equip DATA = new Equip();

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Equip alloc() {
		return DATA;
	}

	@Override
	public void free(Equip data) {

	}

	@Override
	protected void writeContent(Equip data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.itemId);
		buffer.put(data.equipSlot);
		buffer.put(data.toSlot);
	}

	@Override
	protected void readContent(Equip data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.itemId = buffer.getInt();
		data.equipSlot = buffer.get();
		data.toSlot = buffer.get();
	}
}
