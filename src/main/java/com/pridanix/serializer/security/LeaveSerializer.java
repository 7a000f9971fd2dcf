/*
 * Writes a leave notice as a fixed-size record of two ints, user id and then character id, and
 * decodes it into the one instance that every alloc call returns.
 */
package com.pridanix.serializer.security;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.session.Leave;

import java.nio.ByteBuffer;

public class LeaveSerializer extends Serializer<Leave> {

	private Leave instance = new Leave();

    public LeaveSerializer() {}

	@Override
	public Leave alloc() {
		return instance;
	}

	@Override
	public void free(Leave data) {
	}

	@Override
    protected int size() {
        // This must equal the bytes writeContent puts, one INT per id.
        return INT + INT;
    }

	@Override
    protected void writeContent(Leave data, ByteBuffer buffer) {
		buffer.putInt(data.userId);
        buffer.putInt(data.charId);
	}

	@Override
    protected void readContent(Leave data, ByteBuffer buffer) {
		data.userId = buffer.getInt();
        data.charId = buffer.getInt();
	}
}
