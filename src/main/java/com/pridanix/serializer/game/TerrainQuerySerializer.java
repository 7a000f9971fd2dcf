/*
 * Encodes a terrain query as an int id followed by x and y as 16-bit values, and decodes them back
 * in the same order.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.world.TerrainQuery;

import java.nio.ByteBuffer;

public class TerrainQuerySerializer extends Serializer<TerrainQuery> {
    private static final int SIZE = INT + SHORT + SHORT;
	TerrainQuery terrainLoad = new TerrainQuery();

    public TerrainQuerySerializer() {
    }

	/**
	 * Each call returns the same instance, so a later decode overwrites what an earlier caller
	 * holds.
	 */
	@Override
    public TerrainQuery alloc() {
        return terrainLoad;
	}

	@Override
    public void free(TerrainQuery data) {
	}

    @Override
    protected int size() {
        return SIZE;
    }

  @Override
    protected void writeContent(TerrainQuery data, ByteBuffer buffer) {
	  buffer.putInt(data.id);
	  // x and y must lie in -32768..32767 to round-trip; 40000 would read back as -25536.
	  buffer.putShort((short) data.x);
	  buffer.putShort((short) data.y);
    }

  @Override
    protected void readContent(TerrainQuery data, ByteBuffer buffer) {
	  data.id = buffer.getInt();
	  data.x = buffer.getShort();
	  data.y = buffer.getShort();
    }

}
