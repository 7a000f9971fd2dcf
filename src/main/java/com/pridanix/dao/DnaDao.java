package com.pridanix.dao;

import com.pridanix.api.dna.Dna;
import com.pridanix.serializer.game.DnaSerializer;
import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Dao;

/**
 * Reads "dna.dat" from the given directory, which needs its trailing separator: "data/" gives
 * "data/dna.dat".
 */
public class DnaDao extends Dao<Dna>
{
	public DnaDao(final String directory)
	{
		super(Ge.files.internal(directory + "dna.dat"), new DnaSerializer());
	}
}
