package com.pridanix.client.entity;

/**
 * Walking and swimming frames of a character, indexed by direction row and frame.
 */
public class CharSprite {
	public Sprite[][] walking;
	public Sprite[][] swiming;
}
