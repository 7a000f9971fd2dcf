/*
 * Reads and writes a world's WorldInfo record with WorldInfoSerializer, either at the external
 * data path built from a world name or at a given file.
 */
package com.pridanix.server.world;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Dao;
import com.renrevex.ge.files.File;
import com.pridanix.api.world.WorldInfo;
import com.pridanix.serializer.game.WorldInfoSerializer;
import com.pridanix.server.S;

public class WorldInfoDao extends Dao<WorldInfo>
{
	public WorldInfoDao(final String world)
	{
		super(Ge.files.external(S.directoryData+world+".info"), new WorldInfoSerializer());
	}

	public WorldInfoDao(final File file)
	{
		super(file, new WorldInfoSerializer());
	}
}
