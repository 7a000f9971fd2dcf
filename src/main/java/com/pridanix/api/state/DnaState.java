package com.pridanix.api.state;

import com.pridanix.api.dna.Dna;

public class DnaState {
	public int id;
	public Dna dna;

	/** Copies src into dst, allocating dst when null, and returns dst. */
	public static DnaState copy(DnaState src, DnaState dst) {
		if (dst == null) dst = new DnaState();
		dst.id = src.id;
		dst.dna = src.dna;
		return dst;
	}
}
