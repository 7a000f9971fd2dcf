package com.pridanix.api.dna;

/** The dna extracted from terrain whose surface matches surfaces. */
public class Extract {

	public short dna;
	public int surfaces;
}
