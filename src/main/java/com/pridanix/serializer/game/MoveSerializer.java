/*
 * Encodes a Move as its int id plus x and y narrowed to shorts, giving 4 + 2 + 2 = 8 bytes.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Move;

import java.nio.ByteBuffer;

public class MoveSerializer extends Serializer<Move> {

	static final int SIZE = 8;
	private final Move DATA = new Move();

	@Override
	public int size() {
		return SIZE;
	}

	@Override
	public Move alloc() {
		return DATA;
	}

	@Override
	public void free(Move data) {
	}

	@Override
	protected void writeContent(Move data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		// Coordinates outside -32768..32767 wrap when cast. For example, 33000 reads back as
		// -32536.
		buffer.putShort((short) data.x);
		buffer.putShort((short) data.y);
	}

	@Override
	protected void readContent(Move data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.x = buffer.getShort();
		data.y = buffer.getShort();
	}
}
