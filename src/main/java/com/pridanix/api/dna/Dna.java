package com.pridanix.api.dna;

import com.pridanix.api.Identifiable;

public class Dna extends Identifiable
{
	// general
	public String name;
	public String translatedName;

	public final Intelligence intelligence = new Intelligence();

	public int actions;

	public boolean starve;

	public short stack;
	// resources
	public short maxHealth; // maximum health capacity
	public short maxStamina; // maximum stamina capacity

	// movement and visibility properties
	public byte density; // resistance to movement
	public byte speed;
	public short fly;
	public byte height;
	public byte visibility; // how easily it stands out
	public int color; // representative color
	public int surface;
	public short range;
	public byte abundancy;
	public byte bounds; // visual bounds
	public byte update; // how often this dna is updated

	public short modifySpeed; // amount to add or subtract from subject's speed
	public short modifyHealth; // amount to add or subtract from subject's max health
	public short modifyStamina; // amount to add or subtract from subject's max stamina
	public short modifyAccumulate;
	public short modifyRange;

	// terrain properties
	public byte terrainLevel;

	// dna operations
	public short splash;
	public int follow;
	public int chase;
	public int evade;
	public int mobility;

	public int group;
	public float actionRange; // distance for a dna to interact
	public int modify; // changes dna of subject
	public int equip; // equip onto character
	public short switchTo; // switch to another dna

	public Morph morph; // change to another dna
	public Extract extract; // extract a new dna from another dna
	public Cast cast; // cast a new dna
	public Spawn spawn;
	public Container container; // contain other dna materials
	public Respawn respawn;
	public Light light;
	public ActiveHours activeHours;
	public Split split;

	public float rate;
	public Generate generate;

	/**
	 * Null means no recipes; DnaMap puts only entries with a non-null array into the recipe set.
	 */
	public Recipe[] recipes; // crafting recipes

	/**
	 * Hash and equality depend only on id, so DNAs with the same id collide in sets and maps
	 * whatever their other fields; id 5 hashes to 36.
	 */
	@Override
	public int hashCode()
	{
	    return id + 31;
	}

	@Override
	public boolean equals(Object obj)
	{

	    boolean result = true;
	    if (this != obj)
		{
			if (obj == null)
			{
				result = false;
			}
			else if (getClass() != obj.getClass())
			{
				// Requires the exact same class, so a subclass instance never equals a plain Dna
				// even with the same id.
				result = false;
			}
			else
			{
	    	    // Only id is read, so the Identifiable cast is enough.
	    	    Identifiable other = (Identifiable) obj;


	    	    if (id != other.id)
				{
					result = false;
				}
			}
		}
	    return result;
	}
}
