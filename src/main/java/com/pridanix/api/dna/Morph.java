package com.pridanix.api.dna;

/** Turns into one of dnas after delay. */
public class Morph {

	public short[] dnas;
	public short delay;
}
