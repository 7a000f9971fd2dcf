/*
 * Maps WorldState to its serializer for the data-access base class, locating the file by world
 * name or taking a given file handle.
 */
package com.pridanix.server.world;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Dao;
import com.renrevex.ge.files.File;
import com.pridanix.api.world.WorldState;
import com.pridanix.serializer.game.WorldStateSerializer;
import com.pridanix.server.S;

public class WorldStateDao extends Dao<WorldState> {
	public WorldStateDao(String world) {
		// The path is directoryData, then the world name, then ".state", joined with no separator
		// added here.
		super(Ge.files.external(S.directoryData+world+".state"), new WorldStateSerializer());

	}

	public WorldStateDao(File file) {
		super(file, new WorldStateSerializer());
	}

}
