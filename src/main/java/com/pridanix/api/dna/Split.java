package com.pridanix.api.dna;

/** amountsAndDnas holds amount, dna id pairs. */
public class Split {

	public boolean random;
	public short range;
	public short[] amountsAndDnas;
}
