/*
 * Packs a Craft into 18 bytes: two ints, then the dna id, x and y as shorts, a pick flag byte, the
 * amount as a short and the recipe as a byte. readContent walks the same order into the shared
 * DATA object.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Craft;

import java.nio.ByteBuffer;

public class CraftSerializer extends Serializer<Craft> {

	static final int SIZE = 18;
	private final Craft DATA = new Craft();

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Craft alloc() {
		return DATA;
	}

	@Override
	public void free(Craft data) {
	}

	@Override
	protected void writeContent(Craft data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.crafterId);
		buffer.putShort(data.dnaToCraftId);
		// x and y are narrowed to 16 bits, so only values in -32768..32767 come back unchanged.
		// For example, 40000 reads back as -25536.
		buffer.putShort((short) data.x);
		buffer.putShort((short) data.y);
		buffer.put((byte) (data.pick ? 1 : 0));
		buffer.putShort(data.amount);
		buffer.put((byte) data.recipe);
	}

	@Override
	protected void readContent(Craft data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.crafterId = buffer.getInt();
		data.dnaToCraftId = buffer.getShort();
		data.x = buffer.getShort();
		data.y = buffer.getShort();
		// The flag is written as 1 or 0, and any byte other than 1 reads back as false.
		data.pick = buffer.get() == 1;
		data.amount = buffer.getShort();
		data.recipe = buffer.get();
	}
}
