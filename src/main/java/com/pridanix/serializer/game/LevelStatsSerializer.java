/*
 * Serializes level statistics as an id, a description, a float total and a completion flag, then
 * an int count followed by that many items, each written as prefix, sufix and a float value.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.world.LevelStats;

import java.nio.ByteBuffer;

public class LevelStatsSerializer extends Serializer<LevelStats> {

	@Override
	public LevelStats alloc() {
		return new LevelStats();
	}

	@Override
	public void free(LevelStats data) {

	}

	/**
	 * Returns DYNAMIC, not a byte count, because the strings and the item list make the length
	 * vary.
	 */
	@Override
	protected int size() {
		return DYNAMIC;
	}

	@Override
	protected void writeContent(LevelStats data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		writeUTF(buffer, data.description);
		buffer.putFloat(data.total);
		buffer.put((byte) (data.completed ? 1 : 0));
		buffer.putInt(data.items.size());
		for (LevelStats.LevelStatsItem item : data.items) {
			writeUTF(buffer, item.prefix);
			writeUTF(buffer, item.sufix);
			buffer.putFloat(item.value);
		}
	}

	@Override
	protected void readContent(LevelStats data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.description = readUTF(buffer);
		data.total = buffer.getFloat();
		data.completed = buffer.get() == 1;
		// The count drives the loop, so a count of 0 adds no items. Each item comes from
		// data.addItem() and is filled in the order it was written.
		int size = buffer.getInt();
		for (int i = 0; i < size; ++i) {
			LevelStats.LevelStatsItem item = data.addItem();
			item.prefix = readUTF(buffer);
			item.sufix = readUTF(buffer);
			item.value = buffer.getFloat();
		}
	}
}
