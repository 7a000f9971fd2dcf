/*
 * Data holder listing DNA ids, with an interval and a range stored as shorts.
 */
package com.pridanix.api.dna;

public class Spawn {

	public short[] dnas;
	public short interval;
	public short range;
}
