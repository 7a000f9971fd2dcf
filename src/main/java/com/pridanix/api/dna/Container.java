package com.pridanix.api.dna;

/**
 * size is the number of slots; dnas the DNAs it may hold (empty: any); stash keeps what is put in.
 */
public class Container {

	public byte size;
	public short[] dnas;
	public boolean stash;
}
