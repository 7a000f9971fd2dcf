/*
 * Encodes a join request as two UTF strings, user and then password hash, followed by a one-byte
 * version code; readContent reads them in that order.
 */
package com.pridanix.serializer.security;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.session.JoinRequest;

import java.nio.ByteBuffer;

public class JoinRequestSerializer extends Serializer<JoinRequest> {

    private JoinRequest joinRequest = new JoinRequest();

    public JoinRequestSerializer() {
    }

    @Override
    public int size() {
      // The two strings vary in length, so no fixed record size applies.
      return DYNAMIC;
    }

    @Override
    public JoinRequest alloc() {
        // The instance is shared, so each decode replaces its fields.
        return joinRequest;
    }

    @Override
    public void free(JoinRequest data) {
	}

	@Override
    protected void writeContent(JoinRequest data, ByteBuffer buffer) {
      writeUTF(buffer, data.user);
      writeUTF(buffer, data.passwordHash);
      buffer.put(data.versionCode);
    }

	@Override
    protected void readContent(JoinRequest data, ByteBuffer buffer) {
      data.user = readUTF(buffer);
      data.passwordHash = readUTF(buffer);
      data.versionCode = buffer.get();
	}
}
