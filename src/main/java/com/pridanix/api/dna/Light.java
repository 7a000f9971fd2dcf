/*
 * Data holder for a light: a range and its red, green and blue components as floats.
 */
package com.pridanix.api.dna;

public class Light {

	public float range;
	public float r;
	public float g;
	public float b;
}
