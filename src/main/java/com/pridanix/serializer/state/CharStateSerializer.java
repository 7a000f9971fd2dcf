/*
 * Writes and reads a CharState as an int id followed by the name and the username, in the same
 * order on both sides; the size is DYNAMIC because the strings vary in length.
 */
package com.pridanix.serializer.state;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.state.CharState;

import java.nio.ByteBuffer;

public class CharStateSerializer extends Serializer<CharState> {
	private final CharState instance = new CharState();

	public CharStateSerializer() {
	}

	@Override
	public int size() {
		return DYNAMIC;
	}

	@Override
	public CharState alloc() {
		// The same instance is returned every time, so each read overwrites the last result and
		// free has nothing to release.
		return instance;
	}

	@Override
	public void free(CharState data) {
	}

	@Override
	public void writeContent(CharState data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		writeUTF(buffer, data.name);
		writeUTF(buffer, data.username);
	}

	@Override
	public void readContent(CharState data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.name = readUTF(buffer);
		data.username = readUTF(buffer);
	}
}
