package com.pridanix.server.world;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Dao;
import com.renrevex.ge.files.File;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.serializer.game.TerrainChunkSerializer;
import com.pridanix.server.S;

/**
 * The name constructor reads "<world>.terrain" from the external data directory. The File
 * constructor reads the given file as is.
 */
public class TerrainDao extends Dao<TerrainChunk>
{
	public TerrainDao(final String world)
	{
		super(Ge.files.external(S.directoryData+world+".terrain"), new TerrainChunkSerializer());
	}

	public TerrainDao(final File file)
	{
		super(file, new TerrainChunkSerializer());
	}
}
