/*
 * Query payload pairing an id with the entityId being asked about.
 */
package com.pridanix.api.world;

public class EntityQuery {
	public int id;
	public int entityId;
}
