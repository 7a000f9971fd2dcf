/*
 * Writes world info as a long last-modified value and then an int size, and reads them back in
 * that order into one shared object.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.world.WorldInfo;

import java.nio.ByteBuffer;

public class WorldInfoSerializer extends Serializer<WorldInfo> {

    private static final int SIZE = LONG + INT;
    /**
     * This field is static, so every WorldInfoSerializer shares this object and each decode
     * overwrites it for all of them.
     */
    static WorldInfo DATA = new WorldInfo();

    public WorldInfoSerializer() {
    }

	@Override
    public WorldInfo alloc() {
        return DATA;
	}

	@Override
    public void free(WorldInfo data) {
	}


    @Override
    protected int size() {
        return SIZE;
    }

  @Override
    protected void writeContent(WorldInfo data, ByteBuffer buffer) {
	  buffer.putLong(data.lastModified);
	  buffer.putInt(data.size);
    }

  @Override
    protected void readContent(WorldInfo data, ByteBuffer buffer) {
	  data.lastModified = buffer.getLong();
	  data.size = buffer.getInt();
    }
}
