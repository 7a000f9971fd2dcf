/*
 * Sends an access-denied code as one byte and reads it back into a single reused instance.
 */
package com.pridanix.serializer.security;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.security.AccessDenied;

import java.nio.ByteBuffer;

public class AccessDeniedSerializer extends Serializer<AccessDenied> {

  private final AccessDenied data = new AccessDenied();

    public AccessDeniedSerializer() {
    }

    @Override
    public int size() {
      return BYTE;
    }

    @Override
    public AccessDenied alloc() {
      return data;
    }

    @Override
    public void free(AccessDenied data) {
	}

	@Override
    protected void writeContent(AccessDenied data, ByteBuffer buffer) {
	   // The code is cut to its low 8 bits, and the read sign-extends it, so 200 comes back as
	   // -56.
	   buffer.put((byte) data.code);
    }

  @Override
    protected void readContent(AccessDenied data, ByteBuffer buffer) {
       data.code = buffer.get();
    }
}
