package com.pridanix.server;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.DnaCompiler;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.api.world.WorldState;
import com.pridanix.server.command.ServerCommander;
import com.pridanix.server.entity.Entities;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.user.authorizer.DaoUserAuthorizer;
import com.pridanix.server.world.World;
import com.renrevex.ge.Ge;
import com.renrevex.ge.utils.Log;

import java.io.File;

/** Shared set-up of the server's static state for tests: the project's DNA and a small world. */
public final class TestServer {

	private TestServer() {
	}

	/** Points the server at dataDir (with the project's srv/dna compiled into it), no world. */
	public static void setUp(File dataDir) {
		Ge.log = new Log() {
			public void i(String msg) { }
			public void v(String msg) { }
			public void s(String msg) { }
			public void e(String msg) { System.err.println("[E] " + msg); }
			public void e(String msg, Throwable e) { System.err.println("[E] " + msg + " " + e); }
		};
		Ge.files = new LocalFiles();
		Ge.commander = new ServerCommander();
		Ge.running = true;
		S.directoryInternal = "./srv/";
		S.directoryBase = dataDir.getPath() + "/";
		S.directoryData = S.directoryBase;
		S.directoryStats = S.directoryBase;
		S.world = null;
		S.game = null;
		S.server = null;
		S.stats = null;
		S.statsInterval = 0;
		S.autoSaveInterval = 0;
		S.maxEntities = 0;
		S.timeoutByIdle = false;
		S.autoUpdateDNA = false;
		S.sendMessageOfTheDay = true;
		S.init(new DaoUserAuthorizer());
		DnaCompiler.compileIfNeeded(new File("srv/dna"), S.directoryData);
		DnaMap.init(true, S.directoryData);
		MathUtils.random.setSeed(7);
	}

	/** A one-chunk world of grass with a column of water at x = 9, and no entities. */
	public static World flatWorld(String name) {
		World world = new World(name);
		world.setWorldSize(128);
		TerrainChunk chunk = new TerrainChunk();
		for (int y = 0; y < 128; y++) {
			for (int x = 0; x < 128; x++) {
				chunk.data[y][x] = (byte) DnaMap.get(x == 9 ? "Water" : "Grass").id;
			}
		}
		world.terrain[0][0] = chunk;
		world.worldState = new WorldState();
		world.worldState.time = 360;
		world.worldState.wave = -1;
		world.worldState.waveState = -1;
		S.pathFinder.init(world.size, world.terrain);
		world.entities = new Entities(world.size, S.pathFinder);
		S.world = world;
		S.logic.init();
		return world;
	}

	public static Entity create(String dna, int x, int y) {
		return S.world.entities.create(DnaMap.get(dna), x, y);
	}

	/** Puts an entity on (x, y) at once, as if it had walked there. */
	public static void place(Entity entity, int x, int y) {
		entity.positionState.set(x, y);
		entity.updatePosition(x, y);
	}
}
