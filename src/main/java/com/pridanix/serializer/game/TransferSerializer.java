/*
 * Encodes an item transfer between two slots as a fixed 20-byte record. readContent mirrors
 * writeContent field for field, and alloc reuses one instance.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.player.Transfer;

import java.nio.ByteBuffer;

public class TransferSerializer extends Serializer<Transfer> {

    /**
     * 4 id + 4 fromId + 2 fromSlot + 4 itemId + 4 toId + 2 toSlot = 20.
     */
    private static final int SIZE = 20;
    private final Transfer DATA = new Transfer();

    public TransferSerializer() {}

    @Override
    public int size() {
        return SIZE;
    }

    @Override
    public Transfer alloc() {
        return DATA;
    }

    @Override
    public void free(Transfer data) {}

    @Override
    protected void writeContent(Transfer data, ByteBuffer buffer) {
      buffer.putInt(data.id);
      buffer.putInt(data.fromId);
        // Slots are cut to 16 bits, and readContent restores them as signed 16-bit values.
        buffer.putShort((short) data.fromSlot);
      buffer.putInt(data.itemId);
      buffer.putInt(data.toId);
        buffer.putShort((short) data.toSlot);
    }

    @Override
    protected void readContent(Transfer data, ByteBuffer buffer) {
      data.id = buffer.getInt();
      data.fromId = buffer.getInt();
        data.fromSlot = buffer.getShort();
      data.itemId = buffer.getInt();
      data.toId = buffer.getInt();
        data.toSlot = buffer.getShort();
	}
}
