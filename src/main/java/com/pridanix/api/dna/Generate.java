/*
 * Holds a generate block's DNA ids, interval, rotation and onCraft values.
 */
package com.pridanix.api.dna;

public class Generate {

	public short[] dnas;
	public short interval;
	public short rotation;
	public short onCraft;
}
