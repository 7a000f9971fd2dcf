/*
 * Serializes a crafter's recipe list as two ints, id and crafterId, followed by the dna shorts.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Recipes;

import java.nio.ByteBuffer;

public class RecipesSerializer extends Serializer<Recipes> {

	/**
	 * alloc hands out this one shared instance for every read, so each decode overwrites the
	 * fields of the previous result.
	 */
	final static Recipes DATA = new Recipes();

	@Override
	public Recipes alloc() {
		return DATA;
	}

	@Override
	public void free(Recipes data) {

	}

	/**
	 * Returns DYNAMIC, not a byte count, because the dnas list varies in length.
	 */
	@Override
	protected int size() {
		return DYNAMIC;
	}

	@Override
	protected void writeContent(Recipes data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.crafterId);
		writeShorts(data.dnas, buffer);
	}

	@Override
	protected void readContent(Recipes data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.crafterId = buffer.getInt();
		data.dnas = readShorts(buffer);
	}
}
