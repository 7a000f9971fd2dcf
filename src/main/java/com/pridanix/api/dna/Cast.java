/*
 * Data holder for a DNA's cast: a list of DNA ids, a spawn flag and a speed.
 */
package com.pridanix.api.dna;

public class Cast {

	public short[] dnas;
	public boolean spawn;
	public float speed;
}
