package com.pridanix.api.dna;

/** ingredients holds amount, dna id pairs. */
public class Recipe {

	public short[] ingredients;
}
