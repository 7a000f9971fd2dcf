/*
 * Encodes a join response: user id and character id as ints, an authorized flag as one byte, world
 * size and chunk count as ints, then a trailing UTF message. The field order must match between
 * writeContent and readContent, because nothing in the stream labels the fields.
 */
package com.pridanix.serializer.security;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.session.JoinResponse;

import java.nio.ByteBuffer;

public class JoinResponseSerializer extends Serializer<JoinResponse> {

    private JoinResponse joinResponse = new JoinResponse();

    public JoinResponseSerializer() {
    }

    @Override
    public int size() {
      return DYNAMIC;
    }

    @Override
    public JoinResponse alloc() {
        return joinResponse;
    }

    @Override
    public void free(JoinResponse data) {
	}

	@Override
    protected void writeContent(JoinResponse data, ByteBuffer buffer) {
        buffer.putInt(data.userId);
        buffer.putInt(data.charId);
	    buffer.put((byte) (data.authorized ? 1 : 0));
        buffer.putInt(data.worldSize);
        buffer.putInt(data.worldChunks);
      writeUTF(buffer, data.message);
    }

	@Override
    protected void readContent(JoinResponse data, ByteBuffer buffer) {
        data.userId = buffer.getInt();
        data.charId = buffer.getInt();
		// Only byte 1 counts as authorized; any other value reads as false.
		data.authorized = buffer.get() == 1;
        data.worldSize = buffer.getInt();
        data.worldChunks = buffer.getInt();
      data.message = readUTF(buffer);
	}
}
