/*
 * Converts a User to and from a ByteBuffer for the generic Dao storage. It writes id, username,
 * password hash and role, and reads them back in that same order.
 */
package com.pridanix.server.user;

import com.renrevex.ge.data.Serializer;

import java.nio.ByteBuffer;

public class UserSerializer extends Serializer<User> {

	@Override
	public int size() {
		return 0;
	}

	@Override
	public User alloc() {
		return new User();
	}

	@Override
	public void free(User data) {	
	}

	/**
	 * Field order must match readContent exactly, or every record already on disk is read back
	 * misaligned.
	 */
	@Override
	protected void writeContent(User data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		writeUTF(buffer, data.username);
		writeUTF(buffer, data.passwordHash);
		buffer.putInt(data.role);
	}

	@Override
	protected void readContent(User data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.username = readUTF(buffer);
		data.passwordHash = readUTF(buffer);
		data.role = buffer.getInt();
	}

}
