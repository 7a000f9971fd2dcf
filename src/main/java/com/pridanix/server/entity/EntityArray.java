/*
 * Entity-typed AbstractEntityArray whose createArray supplies an Entity[] of the requested size.
 */
package com.pridanix.server.entity;

import com.pridanix.api.entity.AbstractEntityArray;

public class EntityArray extends AbstractEntityArray<Entity> {
	@Override
	protected Entity[] createArray(int initialSize) {
		return new Entity[initialSize];
	}
}
