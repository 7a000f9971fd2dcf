/*
 * Converts a terrain chunk to and from a fixed record: two short coordinates, then one byte per
 * grid cell. alloc makes a fresh chunk on each call.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.world.TerrainChunk;

import java.nio.ByteBuffer;

public class TerrainChunkSerializer extends Serializer<TerrainChunk> {
    /**
     * Two 2-byte coordinates plus 16384 cell bytes.
     */
    private static final int SIZE = 16388;

    public TerrainChunkSerializer() {
    }

	@Override
    public TerrainChunk alloc() {
		return new TerrainChunk();
	}

	@Override
    public void free(TerrainChunk data) {
	}

    @Override
    protected int size() {
        return SIZE;
    }

    @Override
    protected void writeContent(TerrainChunk data, ByteBuffer buffer) {
	  buffer.putShort((short) data.x);
	  buffer.putShort((short) data.y);
        // Cells go out column by column, so a 2 by 2 grid is written as [0][0], [1][0], [0][1],
        // [1][1]; readContent must keep this order.
        for (int x = 0; x < data.data.length; x++) {
            for (int y = 0; y < data.data.length; y++) {
			  buffer.put(data.data[y][x]);
		  }
	  }
    }

  @Override
    protected void readContent(TerrainChunk data, ByteBuffer buffer) {
	  data.x = buffer.getShort();
	  data.y = buffer.getShort();
        for (int x = 0; x < data.data.length; x++) {
            for (int y = 0; y < data.data.length; y++) {
			  data.data[y][x] = buffer.get();
		  }
	  }
    }
}
