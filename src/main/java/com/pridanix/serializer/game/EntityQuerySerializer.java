/*
 * Serializes an EntityQuery as two ints, the query id and then the entity id, 8 bytes in total.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.world.EntityQuery;

import java.nio.ByteBuffer;

public class EntityQuerySerializer extends Serializer<EntityQuery> {

	private static final int SIZE = 8;
	/**
	 * alloc returns this same instance every time, so a decoded query holds its values only until
	 * the next decode through this serializer.
	 */
	private final EntityQuery instance = new EntityQuery();

	@Override
	public EntityQuery alloc() {
		return instance;
	}

	@Override
	public void free(EntityQuery data) {

	}

	@Override
	protected int size() {
		return SIZE;
	}

	@Override
	protected void writeContent(EntityQuery data, ByteBuffer buffer) {
		buffer.putInt(data.id);
		buffer.putInt(data.entityId);
	}

	@Override
	protected void readContent(EntityQuery data, ByteBuffer buffer) {
		data.id = buffer.getInt();
		data.entityId = buffer.getInt();
	}
}
