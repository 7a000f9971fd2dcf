/*
 * Describes a world by its int size and a long last-modified value.
 */
package com.pridanix.api.world;

public class WorldInfo {
	public long lastModified;
	public int size;
}
