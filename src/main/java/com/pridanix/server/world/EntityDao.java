package com.pridanix.server.world;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Dao;
import com.renrevex.ge.files.File;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.entity.EntitySerializer;

/**
 * The name constructor reads "<world>.entities" from the external data directory. The File
 * constructor reads the given file as is.
 */
public class EntityDao extends Dao<Entity>
{
	public EntityDao(final String world)
	{
		super(Ge.files.external(S.directoryData+world+".entities"), new EntitySerializer());
	}

	public EntityDao(final File file)
	{
		super(file, new EntitySerializer());
	}
}
