package com.pridanix.client.game.light;

/**
 * One light kept by LightMap for lighting entities: position, squared half range and colour.
 */
public class Light {
	public float x, y;
	public float range;
	public float r, g, b;
}
