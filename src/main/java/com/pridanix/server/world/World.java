/*
 * Holds a world's size, grid of 128-tile terrain chunks, entity set and world state, and fills
 * them either by generating from internal map files or by loading saved data through DAOs.
 * generate reads map info and terrain, builds the shared path finder, places static entities and
 * terrain spawns, evolves the entities 10000 times, adds moving entities, then saves;
 * generationProgress reports how far it has got. load restores info, state, terrain and entities
 * in that same order, and save writes them back. update advances the world clock and the entities.
 * initPlayer finds or creates a player, and findSpawnLocation places it near a respawner or by
 * scanning from a map edge, reading through S.world, which must point at this world.
 */
package com.pridanix.server.world;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Visitor;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Respawn;
import com.pridanix.api.state.CharState;
import com.pridanix.api.state.PositionState;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.api.world.WorldInfo;
import com.pridanix.api.world.WorldState;
import com.pridanix.pathfind.Node;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entities;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.types.Surface;
import com.pridanix.api.M;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class World extends WorldInfo
{
	// Entity generation passes: 0 static only, 1 dynamic only, 2 all
	final static int ENTITY_TYPE_STATIC = 0;
	final static int ENTITY_TYPE_DYNAMIC = 1;
	final static int ENTITY_TYPE_ALL= 2;

	static int DAY_IN_MINUTES = 1440;

	public final String name;
	public WorldState worldState;

	public TerrainChunk terrain[][];
	public Entities entities;

    public boolean free;
	/**
	 * update runs its inner loop once for each integer n below this value: 1 gives one pass, 2.5
	 * gives three (n = 0, 1, 2), and 0 or less gives none.
	 */
	public float timeScale = 1f;

	/**
	 * Chunks per side, set by setWorldSize as size / 128.
	 */
	public int chunks;
	public int maxEntities;

	/**
	 * Accumulated dt toward the next world minute; update resets it to 0 each time a minute is
	 * counted.
	 */
	private float minuteTime;
	/**
	 * Tiles with a spawn definition, collected by drawEntity during the static pass and consumed,
	 * then cleared, by createSpawnedEntities.
	 */
	private final ArrayList<PositionState> terrainSpawners;

	public boolean spawnOnlyStaticEntities;
	/**
	 * Percentage for pollers: 0, 5, 10, then 10 to 79 while evolving, 90, and 100 once done or
	 * failed.
	 */
	public int generationProgress;

	public World(final String name)
	{
		this.name = name;
		terrainSpawners= new ArrayList<PositionState>();
		this.free= false;
	}

	/**
	 * Matches an existing entity on charState.username, so username must not be null; otherwise it
	 * creates a new entity. Both paths end with the player marked controlled and flagged for
	 * broadcast.
	 */
	public Entity initPlayer(final String username)
	{
		Entity player= null;

		for (final Entity entity: entities.items)
    		if (entity!=null && entity.charState!=null && username.equals(entity.charState.username))
    		{
    			player= entity;
    			break;
    		}

		if (player==null)
		{
	        final String[] players= new String[] { "Player1", "Player2", "Player3", "Player4" };
    		// random(3) returns 0 to 3 inclusive, which covers all four array entries.
    		final int random= MathUtils.random(3);

    		player= entities.create(DnaMap.get(players[random]));

    		final CharState charState= new CharState();
    		charState.name= "DEFAULT_USER".equals(username) ? "Player" : username;
			charState.username= username;
    		player.setCharState(charState);

    		final PositionState positionState= new PositionState();
			positionState.set(size / 2, size / 2);
			// The position starts at the map center; findSpawnLocation writes only on success, so
			// if no spot is found the center is kept.
			findSpawnLocation(player, positionState, true);
    		player.setPositionState(positionState);

			Ge.log.v("New player created ("+player.charState.name+" as "+player.dnaState.dna.name+") at " + player.positionState.x +":"+ player.positionState.y);
		}
		else
		{
			Ge.log.v("Loaded player ("+player.charState.name+" as "+player.dnaState.dna.name+") at " + player.positionState.x +":"+ player.positionState.y);
			// Only a player loaded from the entity set gets its inventory loaded; a new player
			// starts without this call.
			entities.loadInventory(player);
		}

		player.idle= 0f;
		player.controlled= true;
		player.requestBroadcastContainer= true;
		player.requestBroadcastStates= true;

		return player;
	}

	/**
	 * The order matters. setWorldSize allocates the terrain array that createTerrain fills. The
	 * path finder must be built before Entities and the density checks. Any Throwable is thrown
	 * on, and nothing is saved.
	 */
	public void generate(final byte difficulty)
	{
		try
		{
		    // Load map information
			final WorldInfoDao worldInfoDao= new WorldInfoDao(Ge.files.internal(S.directoryInternal+"maps/"+this.name+".info"));
			worldInfoDao.open(new Visitor<WorldInfo>()
			{
				public void visit(final WorldInfo item)
				{
					World.this.setWorldSize(item.size);
					World.this.lastModified= item.lastModified;
				}
			});
			worldInfoDao.close();

			Ge.log.i("Generating " + this.name + " of size: " + this.size+" ("+this.chunks+")");

			this.worldState= new WorldState();
			worldState.wave= -1;
			worldState.waveState= -1f;
			worldState.difficulty= difficulty;
			this.timeScale= 1f;
			this.generationProgress= 0;

			// Kept true through static placement, terrain spawning and the first update, then
			// cleared before evolving.
			this.spawnOnlyStaticEntities= true;

			createTerrain(S.directoryInternal+"maps/"+this.name + ".terrain");

			this.generationProgress = 5;

			S.pathFinder.init(this.size, terrain);

			// Assigned before any entity is placed, because findSpawnLocation reads entities and
			// terrain through S.world.
			S.world = this;

			entities= new Entities(this.size, S.pathFinder);
			// drawEntity appends to this list during the static pass, so it must start empty.
			terrainSpawners.clear();

			createEntities(ENTITY_TYPE_STATIC);
			this.generationProgress = 10;

			// Needs the spawner positions that the static pass just collected.
			createSpawnedEntities();

			Ge.log.v("Evolving the static world 10000 times...");
			entities.update(1f);

			this.spawnOnlyStaticEntities= false;

			for(int i = 0; i < 10000; i++)
			{
				this.entities.evolve();
				// Progress runs from 10 to 79: i = 0 gives 10, i = 5000 gives 45, and i = 9999
				// gives 699930 / 10000 = 69, plus 10 = 79.
				this.generationProgress = ((i*70/10000)+10);
			}
			Ge.log.v("Static entities generated: " + this.entities.size);

			createEntities(ENTITY_TYPE_DYNAMIC);

			this.generationProgress= 90;

			Ge.log.v("Entities generated: " + this.entities.size);
		}
		catch (final Throwable e)
		{
			// Those polling the progress stop waiting; the caller gets the failure.
			this.generationProgress= 100;
			throw new IllegalStateException("Unable to generate world "+this.name, e);
		}

        // The clock starts at minute 360 only after a successful generation, just before the world
        // is saved.
        worldState.time= 360;
        Ge.log.i("World generated: " + this.name);
		save();
		// Set whether or not save returned true.
		this.generationProgress= 100;
	}

	/**
	 * Returns true only when all four stored parts exist and read without an Exception. Missing
	 * parts give false with no log entry; a failure part way is logged and may leave fields
	 * already replaced.
	 */
	public boolean load()
	{
		boolean loaded= false;
		try
		{
		    final WorldInfoDao worldInfoDao= new WorldInfoDao(this.name);
		    final WorldStateDao worldStateDao= new WorldStateDao(this.name);
		    final TerrainDao terrainDao= new TerrainDao(this.name);
		    final EntityDao entityDao= new EntityDao(this.name);

			if (worldInfoDao.exists() && worldStateDao.exists() && terrainDao.exists() && entityDao.exists())
			{
				Ge.log.v("Loading world: " + this.name+"...");

				// Load world information
				this.size= 0;
				worldInfoDao.open(new Visitor<WorldInfo>()
				{
					public void visit(final WorldInfo item)
					{
						World.this.setWorldSize(item.size);
						World.this.lastModified= item.lastModified;
					}
				});
				worldInfoDao.close();
				if (this.size == 0)
				{
					throw new IllegalStateException("World "+this.name+" size was not defined");
				}
				// Load world state
				this.worldState= null;
				worldStateDao.open(new Visitor<WorldState>()
				{
					public void visit(final WorldState item)
					{
						World.this.worldState= WorldState.copy(item, new WorldState());
					}
				});
				worldStateDao.close();
				if (this.worldState == null)
				{
					throw new IllegalStateException("Unable to load world state!");
				}


				// Load terrain
				terrainDao.open();
                final List<TerrainChunk> terrainCells= terrainDao.listAll();
                for (final TerrainChunk chunk: terrainCells)
                	terrain[chunk.y][chunk.x]= chunk;
                terrainDao.close();

				// Built before any entity is read, so updateDensity can record each loaded entity
				// at its position.
				S.pathFinder.init(this.size, this.terrain);
				this.entities= new Entities(this.size, S.pathFinder);

				entityDao.open(new Visitor<Entity>()
				{
					public void visit(final Entity item)
					{
						World.this.entities.load(item);
						S.pathFinder.updateDensity(item, item.positionState.x, item.positionState.y);

					}
				});
				entityDao.close();

				// Runs only after the visitor has added every stored entity.
				this.entities.afterLoad();

				Ge.log.v("Entities loaded: " + this.entities.size);

				Ge.log.v("World loaded: " + this.name +" "+this.size+" - difficulty "+this.worldState.difficulty+" max entities="+this.maxEntities);
				loaded= true;
			}
		}
		catch (final Exception e)
		{
			Ge.log.e("Unable to load world", e);
		}

		return loaded;
	}

	public void setWorldSize(final int size)
	{
		this.size= size;
		// Integer division: size 1024 gives 8 chunks, while size 1000 gives 7, so tiles past 896
		// fall outside the grid.
		this.chunks= size / 128;
		this.terrain= new TerrainChunk[this.chunks][this.chunks];
		// A positive S.maxEntities overrides the formula below.
		if (S.maxEntities > 0)
			this.maxEntities= S.maxEntities;
		else
		    // One entity per four tiles plus 1000 extra
			this.maxEntities= size * size/4 + 1000;
	}

	/**
	 * Writes info, state, terrain, then entities, saving and closing each DAO in turn. Size 0
	 * aborts before anything is written; any Exception prints a stack trace and returns false, and
	 * parts written before it stay written.
	 */
	public boolean save()
	{
	    final WorldInfoDao worldInfoDao= new WorldInfoDao(this.name);
	    final WorldStateDao worldStateDao= new WorldStateDao(this.name);
	    final TerrainDao terrainDao= new TerrainDao(this.name);
	    final EntityDao entityDao= new EntityDao(this.name);

		try
		{
			Ge.log.v("Saving world: " + this.name+"...");

			if (this.size == 0)
			{
				throw new IllegalStateException("World "+this.name+" size was not defined!");
			}

			worldInfoDao.add(this);
			worldInfoDao.save();
			worldInfoDao.close();

			if (this.worldState == null)
			{
				// Ensures a state record is always written, even for a world that never built one.
				this.worldState= new WorldState();
				Ge.log.v("WorldState not created for: " + this.name + "...");
			}
			worldStateDao.add(this.worldState);
			worldStateDao.save();
			worldStateDao.close();

			// Adds every chunk, column by column, so each grid cell must be non-null.
			for (int x= 0; x < this.chunks; ++x)
				for (int y= 0; y < this.chunks; ++y)
					terrainDao.add(this.terrain[y][x]);
			terrainDao.save();
			terrainDao.close();

			// Only the first entities.size slots of items are written.
			for (int n= 0; n < this.entities.size; ++n)
				entityDao.add(this.entities.items[n]);
			entityDao.save();
			entityDao.close();

			Ge.log.v("World saved: "+this.name);
			return true;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * For each pass, when minuteTime exceeds 1 it drops the remainder, adds one minute and
	 * broadcasts the state. With dt 0.4 the minute ticks on the third pass at 1.2, and at most one
	 * minute is counted per pass.
	 */
	public void update(final float dt)
	{
		for(int n= 0; n < this.timeScale; ++n)
		{
			minuteTime+= dt;
			if (minuteTime > 1f)
			{
				minuteTime= 0f;
				worldState.increaseMinute();
				S.sessions.broadcast(M.WORLD_STATE, worldState);
			}

			entities.update(dt);
		}
	}

	/**
	 * x 300 maps to chunk 2 at offset 44. Coordinates must lie between 0 and chunks * 128 - 1, and
	 * the chunk must be non-null.
	 */
	public Dna terrainAt(final int x, final int y)
	{
		final int cx= x / 128;
		final int cy= y / 128;
		final TerrainChunk chunk= terrain[cy][cx];
		final int tx= x % 128;
		final int ty= y % 128;
		return DnaMap.get(chunk.data[ty][tx]);
	}

	/**
	 * Prefers the nearest entity, by squared distance, whose DNA is a respawner. When starting
	 * with a positive respawn.start, only that DNA counts; otherwise respawn.dnas does. It returns
	 * false without touching positionState if neither this nor the edge scan finds a tile.
	 */
	public boolean findSpawnLocation(final Entity spawning, final PositionState positionState, final boolean starting)
	{
		final Respawn respawn= spawning.dna.respawn;
		if (respawn!=null)
		{
			final Set<Dna> respawners= new HashSet<Dna>();
			if (starting && respawn.start>0)
			{
				final Dna dna= DnaMap.get(respawn.start);
				respawners.add(dna);
			}
			else if (respawn.dnas.length>0)
			{
				for (int i= 0; i<respawn.dnas.length; ++i)
				{
					final Dna dna= DnaMap.get(respawn.dnas[i]);
					respawners.add(dna);
				}
			}
			float closestDistance= Float.MAX_VALUE;
			Entity closestRespawner= null;
			// Searches S.world's entities rather than this.entities.
			for (int i= 0; i<S.world.entities.size; ++i)
			{
				final Entity entity= S.world.entities.items[i];
				if (entity!=null && entity.dna!=null && respawners.contains(entity.dna))
				{
					final float dst2= spawning.dst2(entity);
					if (closestRespawner==null || dst2<closestDistance)
					{
						closestDistance= dst2;
						closestRespawner= entity;
					}
				}
			}
			if (closestRespawner!=null)
			{
				positionState.x= closestRespawner.posX;
				positionState.y= closestRespawner.posY;
				positionState.terrainDna= (short)S.world.terrainAt(positionState.x, positionState.y).id;
				return true;
			}
		}

		// Scan along a random line from one of the four map edges towards the first land tile
		int x= -1, y= -1;
		// With size 1024, range is 256 and lat falls between 256 and 768 inclusive. dir 0 scans
		// column lat from y 0, 1 from y size-1, 2 scans row lat from x 0, and 3 from x size-1.
		final int range= size / 4;
		final int lat= size / 2 + MathUtils.random(-range, range);
		final int dir= MathUtils.random(0, 3);
		Dna dna= null;

		if (dir == 0)
			for (int ty= 0; ty < size; ++ty)
			{
				dna= terrainAt(lat, ty);
				if (Surface.match(dna.surface, 6))
				{
					x= lat;
					y= ty;
					break;
				}
			}

		else if (dir == 1)
			for (int ty= size - 1; ty >= 0; --ty)
			{
				dna= terrainAt(lat, ty);
				if (Surface.match(dna.surface, 6))
				{
					x= lat;
					y= ty;
					break;
				}
			}

		else if (dir == 2)
			for (int tx= 0; tx < size; ++tx)
			{
				dna= terrainAt(tx, lat);
				if (Surface.match(dna.surface, 6))
				{
					x= tx;
					y= lat;
					break;
				}
			}

		else if (dir == 3)
			for (int tx= size - 1; tx >= 0; --tx)
			{
				dna= S.world.terrainAt(tx, lat);
				if (Surface.match(dna.surface, 6))
				{
					x= tx;
					y= lat;
					break;
				}
			}

		// x stays -1 when no tile on the line passed Surface.match.
		if (x == -1 || y == -1 || dna == null)
		{
			return false;
		}

		positionState.x= x;
		positionState.y= y;
		positionState.terrainDna= (short)dna.id;

		return true;
	}

	/**
	 * Throws FileNotFoundException when the map file is absent; otherwise each chunk is stored at
	 * its own y and x.
	 */
	private void createTerrain(final String source)
	throws IOException
	{
		Ge.log.v("Generating terrain from: " + source + "...");

        final TerrainDao terrainDao= new TerrainDao(Ge.files.internal(source));

        if (!terrainDao.exists())
        {
        	throw new FileNotFoundException("Map file not found: "+source);
        }
        terrainDao.open(new Visitor<TerrainChunk>()
        {
			public void visit(final TerrainChunk chunk)
			{
				terrain[chunk.y][chunk.x]= chunk;
			}
        });
        terrainDao.close();
	}

	/**
	 * Visits every tile, but draws only where the path-finder node's DNA density is at most 75. A
	 * created entity is registered at its tile straight away through updateDensity.
	 */
	private void createEntities(final int entityType)
	{
		for (int x= 0; x < this.chunks; ++x)
			for (int y= 0; y < this.chunks; ++y)
			{
				final TerrainChunk chunk= this.terrain[y][x];

				for (int cx= 0; cx < 128; ++cx)
					for (int cy= 0; cy < 128; ++cy)
					{
						final int wx= x * 128 + cx;
						final int wy= y * 128 + cy;
						final Dna dna= DnaMap.get(chunk.data[cy][cx]);
						final Node node= S.pathFinder.nodes[wy][wx];

						if (node.dna.density <= 75)
						{
							final Entity entity= drawEntity(wx, wy, dna, entityType);
							if (entity!=null)
								S.pathFinder.updateDensity(entity, wx, wy);
						}
					}
			}
	}

	/**
	 * random(100) yields 0 to 100, so abundancy 50 passes on 0 to 49. Once both rolls pass it
	 * returns generateEntity's result, even if that is null, so the tile is not queued as a
	 * spawner.
	 */
	private Entity drawEntity(final int wx, final int wy, final Dna dna, final int entityType)
	{
		// Entity generation
		if (dna.generate != null && MathUtils.random(100) < dna.abundancy)
		{
			final int r = MathUtils.random(0, dna.generate.dnas.length - 1);
			final Dna sprout = DnaMap.get(dna.generate.dnas[r]);
			if (MathUtils.random(100) <= sprout.abundancy)
			{
				return generateEntity(sprout, wx, wy, dna.generate.rotation, entityType);
			}
		}

		// Terrain spawn generation
		if (entityType==ENTITY_TYPE_STATIC && dna.spawn != null)
		{
			final PositionState positionState= new PositionState();
			positionState.terrainDna= (short)dna.id;
			positionState.set(wx, wy);
			terrainSpawners.add(positionState);
		}

		return null;
	}

	/**
	 * ENTITY_TYPE_ALL passes both speed filters, so terrain spawns may be either static or moving.
	 */
	private Entity generateEntity(final Dna dna, final int x, final int y, final int rotation, final int entityType)
	{
			Entity entity = null;

			// Skip moving entities in the static pass and non-moving ones in the dynamic pass
			if ((entityType == ENTITY_TYPE_STATIC && dna.speed > 0) || (entityType == ENTITY_TYPE_DYNAMIC && dna.speed==0))
			{
				return null;
			}

			{
				entity= entities.create(dna, x, y);

				// Each entity gets a random starting tick offset between 0 and 59.
				entity.evolveTickCount= MathUtils.random(59);
				entity.positionState.rotation= rotation;

				// Starve feature: generate entities with random health and stamina
				if (dna.starve)
				{
					// A starving entity's health and stamina are drawn between half and full
					// maximum.
					entity.lifeState.health= (short)MathUtils.random(dna.maxHealth/2, dna.maxHealth);
					entity.lifeState.stamina= (short)MathUtils.random(dna.maxStamina/2, dna.maxStamina);
					entity.setLifeState(entity.lifeState);
				}
			}

		return entity;
	}

	/**
	 * The shuffle randomises which positions claim the guaranteed spawns. Counts are kept per
	 * sprout DNA: the first spawn.range spawns of a sprout are certain, and after that each needs
	 * a roll of 1 to 100 at or below its abundancy. For example, range 3 with abundancy 20 gives
	 * three certain spawns, then a 20 percent chance each.
	 */
	private void createSpawnedEntities()
	{
		Collections.shuffle(terrainSpawners);

		final HashMap<Dna, Integer> countMap= new HashMap<Dna, Integer>();

		for(final PositionState pos:terrainSpawners)
		{
            final Dna dna= DnaMap.get(pos.terrainDna);

			final int r = MathUtils.random(0, dna.spawn.dnas.length - 1);
			final Dna sprout = DnaMap.get(dna.spawn.dnas[r]);

			boolean spawn= false;
			Integer amount= countMap.get(sprout);
			if (amount==null) amount= new Integer(0);

			if (amount.intValue()<dna.spawn.range)
			{
        		spawn= true;
			}
    		else if (MathUtils.random(1, 100) <= sprout.abundancy)
    		{
    			spawn= true;
    		}

			if (spawn)
			{
				final Entity entity= generateEntity(sprout, pos.x, pos.y, 0, ENTITY_TYPE_ALL);
    			amount++;
    			countMap.put(sprout, amount);
    			Ge.log.v("Terrain spawned " + entity + " - total: " + amount);
			}
		}

		terrainSpawners.clear();
	}
}
