/*
 * Keeps a static registry of Dna entries, indexed both by numeric id in a fixed array and by
 * lowercased name in a map, plus a set of the entries whose recipes are non-null. init must run
 * first, because every lookup and put uses the collections it creates. init can fill the registry
 * from a DnaDao, and each put keeps the three collections in step with one another.
 */
package com.pridanix;

import com.renrevex.ge.Ge;
import com.pridanix.api.dna.Dna;
import com.pridanix.dao.DnaDao;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DnaMap
{
	private static Dna[] mapById;
	private static Set<Dna> recipes;

	public static final int MAX_ID = 2000;
	private static HashMap<String, Dna> mapByName;
	private static boolean loaded = false;

	/**
	 * The id must lie in 0 to MAX_ID - 1, or the array access throws; an empty slot throws
	 * IllegalStateException instead of returning null.
	 */
	public static Dna get(int id)
	{
		Dna dna = mapById[id];
		if (dna == null)
		{
			throw new IllegalStateException("Unable to find DNA with id " + id);
		}
		return dna;
	}

	/**
	 * Lookup ignores case because put always stores keys lowercased.
	 */
	public static Dna get(String name)
	{
		Dna dna = mapByName.get(name.toLowerCase());
		if (dna == null)
		{
			throw new IllegalStateException("Unable to find DNA with name " + name);
		}
		return dna;
	}

	public static boolean contains(String name)
	{
		return mapByName.containsKey(name.toLowerCase());
	}

	public static void init(boolean load, String directory)
	{
		// Put runs with loaded false while the DAO list is being read, and loaded becomes true
		// only after every entry is stored and the DAO is closed.
		loaded = false;
		recipes = new HashSet<>();
		mapById = new Dna[MAX_ID];
		mapByName = new HashMap<>();
		try
		{
			if (load)
			{
				DnaDao dao = new DnaDao(directory);
				dao.open();
				List<Dna> list = dao.listAll();
				for (Dna dna : list)
				{
					DnaMap.put(dna);
				}
				Ge.log.v("Loaded " + list.size() + " DNAs");
				dao.close();
				loaded = true;
			}
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Unable to load DNA data", e);
		}

	}

	public static Collection<Dna> listAll()
	{
		// The map's live values view is returned, so later puts show up in it.
		return mapByName.values();
	}

	public static Set<Dna> getRecipes()
	{
		return recipes;
	}

	public static void put(Dna dna)
	{
		// A DNA put again under its id replaces the old entry, its name and its recipes
		Dna old = mapById[dna.id];
		if (old != null)
		{
			mapByName.remove(old.name.toLowerCase(), old);
			recipes.remove(old);
		}
		if (!loaded)
		{
			mapById[dna.id] = dna;
			mapByName.put(dna.name.toLowerCase(), dna);
			if (dna.recipes != null)
			{
				recipes.add(dna);
			}
		}
		else
		{
			mapById[dna.id] = dna;

			final String dnaName = dna.name.toLowerCase();
			// A different DNA that already holds this name loses its name entry but keeps its id
			// slot.
			if (mapByName.containsKey(dnaName))
			{
				mapByName.remove(dnaName);
			}
			mapByName.put(dnaName, dna);

			if (dna.recipes != null)
			{
				if (recipes.contains(dna)) recipes.remove(dna);
				recipes.add(dna);
			}
		}
	}
}
