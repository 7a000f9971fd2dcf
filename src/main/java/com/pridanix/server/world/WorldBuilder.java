/*
 * Procedurally paints terrain into a World's chunk grid using three Perlin noise sources and a
 * falloff from the map center. This gives deep ocean, ocean, lake and level-ranked land, and
 * static entities are placed as each tile is drawn. setupDnas groups terrain DNAs by terrainLevel
 * before painting. generate records startX and startY, and generateEntity keeps a radius of 5
 * around that point free. generateDynamicEntities is a later pass over the finished terrain, so
 * world.terrain and world.entities must exist beforehand.
 */
package com.pridanix.server.world;

import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.pathfind.Node;
import com.pridanix.pathfind.PathFinder;
import com.pridanix.server.entity.Entity;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.server.util.PerlinNoise;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

public class WorldBuilder
{
	/**
	 * Indexed by terrainLevel - 1; a level with no DNA stays null.
	 */
	private Level levels[];
	private Dna lakeDna;
	private Dna deepOceanDna;
	private Dna oceanDna;
	public int startX;
	public int startY;

	/**
	 * The comparator never returns 0, so DNAs sharing a level are all kept rather than merged.
	 * Level 0 is ignored, and a terrainLevel of -1 marks the lake, with the last such DNA winning.
	 * Levels 1 and 2 must each hold a DNA, or the ocean lookups fail.
	 */
	private void setupDnas()
	{
        final TreeSet<Dna> terrainDnas= new TreeSet<Dna>(new Comparator<Dna>()
        {
			public int compare(final Dna o1, final Dna o2)
			{
				return o1.terrainLevel < o2.terrainLevel ? -1 : 1;
			}
        });

		final Collection<Dna> dnas= DnaMap.listAll();

		int maxLevels= 0;
		for(final Dna dna: dnas)
		{
			if (dna.terrainLevel==-1)
				lakeDna= dna;
			else if (dna.terrainLevel > 0)
			{
				terrainDnas.add(dna);
				if (dna.terrainLevel > maxLevels)
					maxLevels= dna.terrainLevel;
			}

		}

		this.levels= new Level[maxLevels];
		for(final Dna dna: terrainDnas)
		{
			Level level= this.levels[dna.terrainLevel-1];
			if (level==null) level= new Level();
			level.add(dna);
			this.levels[dna.terrainLevel-1]= level;
		}

		// Deep ocean and ocean are the first DNAs of levels 1 and 2, in the set's iteration order.
		this.deepOceanDna= this.levels[0].dnas.get(0);
		this.oceanDna= this.levels[1].dnas.get(0);
	}

	public void generate(final World world)
	{
		setupDnas();

	    final PerlinNoise noise= new PerlinNoise();
	    final PerlinNoise noiseB= new PerlinNoise(200);
	    final PerlinNoise noiseC= new PerlinNoise(300);

		final float center= (float)world.size / 2.0f;

		boolean started= false;
		boolean spotted= false;
		// Stays at the center if no tile qualifies as a start.
		startX= (int)center;
		startY= (int)center;

		for (int x= 0; x < world.chunks; ++x)
			for (int y= 0; y < world.chunks; ++y)
			{
				final TerrainChunk chunk= new TerrainChunk();
				chunk.x= x;
				chunk.y= y;
				world.terrain[y][x]= chunk;

				for (int cx= 0; cx < 128; ++cx)
					for (int cy= 0; cy < 128; ++cy)
					{
						final int wx= x * 128 + cx;
						final int wy= y * 128 + cy;
						final double cdx= center - wx;
						final double cdy= center - wy;
						final float centerDist= (float)Math.sqrt(cdx * cdx + cdy * cdy);

						// Adding the same noise offset to dx and dy warps the circular island
						// outline.
						final float f= noiseB.noise2((float)wx / 100f, (float)wy / 100f)*50f;
	        			{
							final double dx= center - wx + f;
							final double dy= center - wy + f;
							final float distance= (float)Math.sqrt(dx * dx + dy * dy);
		        			// d reaches 1 at center / 1.175: with size 1024 that is 435.7 tiles,
		        			// and beyond it everything is deep ocean.
		        			final float d= distance / center * 1.175f;

		        			float limit= 1.0f;
		        			if (d > 1.0f)
		        			{
		        				noiseB.noise2((float)wx / 50f, (float)wy / 50f);
		        				draw(world, wx, wy, chunk, cx, cy, deepOceanDna);
		        			}
		        			else if (d > 0.89f)
		        			{
		        				draw(world, wx, wy, chunk, cx, cy, oceanDna);
		        			}
		        			else
		        			{
			        			if (d > 0.7f)
			        			{
			        				// In the coastal band the cap shrinks toward the edge: d 0.8
			        				// with zero noise gives (0.2 / 0.3) * 0.25 * 2 = 0.333.
			        				limit= (((1f-d)/0.3f)*(0.25f+noiseB.noise2((float)wx / 30f, (float)wy / 30f)))*2f;
			        			}
			            		float b= 0.25f;
			            		float v1= b + noise.noise2((float)wx / 370f, (float)wy / 370f);
			            		float v2= b + noiseB.noise2((float)wx / 40f, (float)wy / 40f);
			            		float v= Math.max(3f*v1+v2, 0.80f-d*d);
			            		v= Math.min(v, limit);
			            		// The lake test uses v before the fine noiseC is subtracted.
			            		boolean lake= v>=0.5f;
			                	v= Math.min(v-(lake ? noiseC.noise2((float)wx / 10f, (float)wy / 10f)*1.25f : 0f), limit);
								// Clamped to 1 up to length-1: with 6 levels, v 0.4 gives
								// round(2.4) = 2, and v 0 gives 1. A lake tile is therefore one
								// that lands on level 1.
								int i= MathUtils.round(levels.length*v);
		                		if (i>=levels.length) i= levels.length-1;
		                		if (i<1) i= 1;
			            		if (lake && i<=1)
								{
									draw(world, wx, wy, chunk, cx, cy, lakeDna);
								}
			            		else
				        		{
			            			// In scan order, the start keeps moving to each level-2 tile
			            			// with d above 0.5 until a higher level follows one; after
			            			// that it is fixed.
			            			if (!started)
			            			{
			            				if (d>0.5f && i==2)
			            				{
			            					startX= wx;
			            					startY= wy;
			            					spotted= true;
			            				}
			            				if (spotted && i>2)
			            				{
			            					started= true;
			            				}
			            			}
				        			// The land DNA is chosen by undistorted centerDist, not the
				        			// noise-warped distance.
				        			draw(world, wx, wy, chunk, cx, cy, this.levels[i].inRange(centerDist));
				        		}
	            			}
	            		}
					}
			}

	}

	/**
	 * Uses the same tile walk as the static pass but a lower density limit of 50, and allows only
	 * moving entities.
	 */
	public void generateDynamicEntities(final World world, final PathFinder pathFinder)
	{
		for (int x= 0; x < world.chunks; ++x)
			for (int y= 0; y < world.chunks; ++y)
			{

				final TerrainChunk chunk= world.terrain[y][x];

				for (int cx= 0; cx < 128; ++cx)
					for (int cy= 0; cy < 128; ++cy)
					{
						final int wx= x * 128 + cx;
						final int wy= y * 128 + cy;
						final Dna dna= DnaMap.get(chunk.data[cy][cx]);
						final Node node= pathFinder.nodes[wy][wx];

						if (node.dna.density <= 50)
						{
							final Entity entity= drawEntity(world, wx, wy, dna, false);
							if (entity!=null)
								pathFinder.updateDensity(entity, wx, wy);
						}
					}
			}
	}

	/**
	 * The tile keeps only the low byte of the DNA id.
	 */
	private void draw(final World world, final int wx, final int wy, final TerrainChunk chunk, final int cx, final int cy, final Dna dna)
	{
		chunk.data[cy][cx]= (byte)dna.id;
		drawEntity(world, wx, wy, dna, true);
	}

	private Entity drawEntity(final World world, final int wx, final int wy, final Dna dna, final boolean staticEntities)
	{
		// Entity generation
		if (dna.generate != null && MathUtils.random() > 0.9f)
		{
			final int r = MathUtils.random(0, dna.generate.dnas.length - 1);
			final Dna sprout = DnaMap.get(dna.generate.dnas[r]);
			if (MathUtils.random(100) <= sprout.abundancy)
			{
				return generateEntity(world, sprout, wx, wy, staticEntities);
			}
		}

		return null;
	}

	private Entity generateEntity(final World world, final Dna dna, final int x, final int y, final boolean staticEntities)
	{
			Entity entity = null;

			// Skip moving entities in the static pass and non-moving ones in the dynamic pass
			if ((staticEntities && dna.speed > 0) || (!staticEntities && dna.speed==0))
			{
				return null;
			}

			{
				final float dx= this.startX-x;
				final float dy= this.startY-y;
				final float distance= (float)Math.sqrt(dx * dx + dy * dy);

				// Keep the area around the start position free
				if (!(distance<5))
				{
					entity= world.entities.create(dna, x, y);
					entity.evolveTickCount= MathUtils.random(59);

					// Starve feature: generate entities with random health and stamina
					if (dna.starve)
					{
						entity.lifeState.health= (short)MathUtils.random(dna.maxHealth/2, dna.maxHealth);
						entity.lifeState.stamina= (short)MathUtils.random(dna.maxStamina/2, dna.maxStamina);
						entity.setLifeState(entity.lifeState);
					}
				}
			}

		return entity;
	}

	/**
	 * Holds the terrain DNAs that share one terrainLevel, in setupDnas' order.
	 */
	class Level
	{
		final ArrayList<Dna> dnas= new ArrayList<Dna>();

		public void add(final Dna dna)
		{
			this.dnas.add(dna);
		}

		/**
		 * Starts from the first DNA, then switches to any whose range exceeds distance and is
		 * smaller than the current one's, or whose current one has range 0. With ranges 0, 300,
		 * 200: distance 150 picks 200, while distance 250 picks 300.
		 */
		public Dna inRange(final float distance)
		{
			Dna result= null;
			for (int i= 0; i<this.dnas.size(); ++i)
			{
				final Dna dna= this.dnas.get(i);
				if (result==null)
				{
					result= dna;
				}
				else if (distance<dna.range && (result.range==0 || dna.range<result.range))
				{
					result= dna;
				}
			}
			return result;
		}

	}
}
