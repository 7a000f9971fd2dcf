/*
 * Converts a Dna definition to bytes and back. A fixed run of scalar fields comes first, then an
 * int bitmask saying which optional sections follow, then those sections, a recipe list and the
 * equip int. writeContent and readContent must walk the fields in exactly the same order and with
 * the same widths, because nothing in the stream marks where a field ends. Adding a field means
 * adding it at the same position in both methods.
 */
package com.pridanix.serializer.game;

import com.renrevex.ge.data.Serializer;
import com.pridanix.api.dna.ActiveHours;
import com.pridanix.api.dna.Cast;
import com.pridanix.api.dna.Container;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Extract;
import com.pridanix.api.dna.Generate;
import com.pridanix.api.dna.Light;
import com.pridanix.api.dna.Morph;
import com.pridanix.api.dna.Recipe;
import com.pridanix.api.dna.Respawn;
import com.pridanix.api.dna.Spawn;
import com.pridanix.api.dna.Split;

import java.nio.ByteBuffer;

public class DnaSerializer extends Serializer<Dna> {

	/**
	 * Bit flags for the optional-section mask, each a distinct power of two so they can be ORed
	 * together; for example, container plus light gives 128 | 16 = 144.
	 */
	static final int SPAWN = 1;
	static final int MORPH = 2;
	static final int SPLIT = 4;
	static final int GENERATE = 8;
	static final int LIGHT = 16;
	static final int ACTIVE_HOURS = 32;
	static final int EXTRACT = 64;
	static final int CONTAINER = 128;
	static final int CAST = 256;
	static final int RESPAWN = 512;

	/**
	 * Returns DYNAMIC, not a byte count, because the length depends on name and on which optional
	 * sections are present.
	 */
	@Override
	public int size() {
		return DYNAMIC;
	}

	@Override
	public Dna alloc() {
		return new Dna();
	}

	@Override
	public void free(Dna data) {
	}

	@Override
	protected void writeContent(Dna dna, ByteBuffer buffer) {
		// The id is cast to a short, so only ids that fit in 16 signed bits read back unchanged;
		// the same holds for surface, which is cast to a byte further down.
		buffer.putShort((short) dna.id);
		writeUTF(buffer, dna.name);
		// Booleans go out as one byte, 1 or 0, and the reader treats only 1 as true.
		buffer.put((byte) (dna.starve ? 1 : 0));
		buffer.put(dna.visibility);
		buffer.put(dna.update);
		buffer.put(dna.terrainLevel);
		buffer.putShort(dna.maxHealth);
		buffer.putShort(dna.maxStamina);
		buffer.putInt(dna.actions);
		buffer.putInt(dna.color);
		buffer.putShort(dna.range);
		buffer.putFloat(dna.actionRange);
		buffer.put(dna.intelligence.targeting);
		buffer.put(dna.intelligence.pathMode);
		buffer.putShort(dna.intelligence.pathRange);
		buffer.putFloat(dna.rate);
		buffer.put(dna.abundancy);
		buffer.put((byte) dna.surface);
		buffer.putInt(dna.mobility);
		buffer.putShort(dna.fly);
		buffer.put(dna.height);
		buffer.put(dna.bounds);
		buffer.put(dna.density);
		buffer.put(dna.speed);
		buffer.putInt(dna.group);
		buffer.putInt(dna.modify);
		buffer.putShort(dna.modifyHealth);
		buffer.putShort(dna.modifyStamina);
		buffer.putShort(dna.modifySpeed);
		buffer.putShort(dna.modifyAccumulate);
		buffer.putShort(dna.modifyRange);
		buffer.putInt(dna.chase);
		buffer.putInt(dna.evade);
		buffer.putInt(dna.follow);
		buffer.putShort(dna.switchTo);
		buffer.putShort(dna.splash);
		buffer.putShort(dna.stack);
		// The presence mask is built and written before any section, so the reader knows which
		// sections to expect before it reaches them.
		int types = 0;
		if (dna.container != null) {
			types = types | CONTAINER;
		}
		if (dna.spawn != null) {
			types = types | SPAWN;
		}
		if (dna.respawn != null) {
			types = types | RESPAWN;
		}
		if (dna.morph != null) {
			types = types | MORPH;
		}
		if (dna.split != null) {
			types = types | SPLIT;
		}
		if (dna.generate != null) {
			types = types | GENERATE;
		}
		if (dna.light != null) {
			types = types | LIGHT;
		}
		if (dna.activeHours != null) {
			types = types | ACTIVE_HOURS;
		}
		if (dna.extract != null) {
			types = types | EXTRACT;
		}
		if (dna.cast != null) {
			types = types | CAST;
		}
		buffer.putInt(types);
		// Sections are written in this fixed order (container, spawn, respawn, morph, split,
		// generate, light, active hours, extract, cast), not in bit order, and readContent checks
		// them in the same sequence.
		if (dna.container != null) {
			buffer.put(dna.container.size);
			writeShorts(dna.container.dnas, buffer);
			buffer.put((byte) (dna.container.stash ? 1 : 0));
		}
		if (dna.spawn != null) {
			buffer.putShort(dna.spawn.interval);
			buffer.putShort(dna.spawn.range);
			writeShorts(dna.spawn.dnas, buffer);
		}
		if (dna.respawn != null) {
			buffer.putShort(dna.respawn.start);
			writeShorts(dna.respawn.dnas, buffer);
		}
		if (dna.morph != null) {
			buffer.putShort(dna.morph.delay);
			writeShorts(dna.morph.dnas, buffer);
		}
		if (dna.split != null) {
			buffer.put((byte) (dna.split.random ? 1 : 0));
			buffer.putShort(dna.split.range);
			writeShorts(dna.split.amountsAndDnas, buffer);
		}
		if (dna.generate != null) {
			buffer.putShort(dna.generate.interval);
			buffer.putShort(dna.generate.rotation);
			buffer.putShort(dna.generate.onCraft);
			writeShorts(dna.generate.dnas, buffer);
		}
		if (dna.light != null) {
			buffer.putFloat(dna.light.range);
			buffer.putFloat(dna.light.r);
			buffer.putFloat(dna.light.g);
			buffer.putFloat(dna.light.b);
		}
		if (dna.activeHours != null) {
			buffer.put(dna.activeHours.start);
			buffer.put(dna.activeHours.end);
		}
		if (dna.extract != null) {
			buffer.putShort(dna.extract.dna);
			buffer.putInt(dna.extract.surfaces);
		}
		if (dna.cast != null) {
			writeShorts(dna.cast.dnas, buffer);
			buffer.put((byte) (dna.cast.spawn ? 1 : 0));
			buffer.putFloat(dna.cast.speed);
		}
		// Recipes have no mask bit: the count is always written as one byte, 0 when the array is
		// null.
		if (dna.recipes != null) {
			buffer.put((byte) dna.recipes.length);
			for (int i = 0; i < dna.recipes.length; ++i) {
				// Each recipe contributes only its ingredient shorts via writeShorts, which the
				// reader turns back with readShorts one recipe at a time.
				writeShorts(dna.recipes[i].ingredients, buffer);
			}
		} else {
			buffer.put((byte) 0);
		}
		buffer.putInt(dna.equip);
	}

	@Override
	protected void readContent(Dna dna, ByteBuffer buffer) {
		// Reading mirrors writeContent field by field; any change in order or width here misaligns
		// every later field.
		dna.id = buffer.getShort();
		dna.name = readUTF(buffer);
		dna.starve = buffer.get() == 1;
		dna.visibility = buffer.get();
		dna.update = buffer.get();
		dna.terrainLevel = buffer.get();
		dna.maxHealth = buffer.getShort();
		dna.maxStamina = buffer.getShort();
		dna.actions = buffer.getInt();
		dna.color = buffer.getInt();
		dna.range = buffer.getShort();
		dna.actionRange = buffer.getFloat();
		// These three values go into the existing dna.intelligence object. No new object is
		// created here, so the Dna passed in must already hold one.
		dna.intelligence.targeting = buffer.get();
		dna.intelligence.pathMode = buffer.get();
		dna.intelligence.pathRange = buffer.getShort();
		dna.rate = buffer.getFloat();
		dna.abundancy = buffer.get();
		dna.surface = buffer.get();
		dna.mobility = buffer.getInt();
		dna.fly = buffer.getShort();
		dna.height = buffer.get();
		dna.bounds = buffer.get();
		dna.density = buffer.get();
		dna.speed = buffer.get();
		dna.group = buffer.getInt();
		dna.modify = buffer.getInt();
		dna.modifyHealth = buffer.getShort();
		dna.modifyStamina = buffer.getShort();
		dna.modifySpeed = buffer.getShort();
		dna.modifyAccumulate = buffer.getShort();
		dna.modifyRange = buffer.getShort();
		dna.chase = buffer.getInt();
		dna.evade = buffer.getInt();
		dna.follow = buffer.getInt();
		dna.switchTo = buffer.getShort();
		dna.splash = buffer.getShort();
		dna.stack = buffer.getShort();
		// For each set bit a new section object is created and filled; for a clear bit the
		// corresponding field is left as it already was on dna.
		int types = buffer.getInt();
		if ((types & CONTAINER) == CONTAINER) {
			dna.container = new Container();
			dna.container.size = buffer.get();
			dna.container.dnas = readShorts(buffer);
			dna.container.stash = buffer.get() == 1;
		}
		if ((types & SPAWN) == SPAWN) {
			dna.spawn = new Spawn();
			dna.spawn.interval = buffer.getShort();
			dna.spawn.range = buffer.getShort();
			dna.spawn.dnas = readShorts(buffer);
		}
		if ((types & RESPAWN) == RESPAWN) {
			dna.respawn = new Respawn();
			dna.respawn.start = buffer.getShort();
			dna.respawn.dnas = readShorts(buffer);
		}
		if ((types & MORPH) == MORPH) {
			dna.morph = new Morph();
			dna.morph.delay = buffer.getShort();
			dna.morph.dnas = readShorts(buffer);
		}
		if ((types & SPLIT) == SPLIT) {
			dna.split = new Split();
			dna.split.random = buffer.get() == 1;
			dna.split.range = buffer.getShort();
			dna.split.amountsAndDnas = readShorts(buffer);
		}
		if ((types & GENERATE) == GENERATE) {
			dna.generate = new Generate();
			dna.generate.interval = buffer.getShort();
			dna.generate.rotation = buffer.getShort();
			dna.generate.onCraft = buffer.getShort();
			dna.generate.dnas = readShorts(buffer);
		}
		if ((types & LIGHT) == LIGHT) {
			dna.light = new Light();
			dna.light.range = buffer.getFloat();
			dna.light.r = buffer.getFloat();
			dna.light.g = buffer.getFloat();
			dna.light.b = buffer.getFloat();
		}
		if ((types & ACTIVE_HOURS) == ACTIVE_HOURS) {
			dna.activeHours = new ActiveHours();
			dna.activeHours.start = buffer.get();
			dna.activeHours.end = buffer.get();
		}
		if ((types & EXTRACT) == EXTRACT) {
			dna.extract = new Extract();
			dna.extract.dna = buffer.getShort();
			dna.extract.surfaces = buffer.getInt();
		}
		if ((types & CAST) == CAST) {
			dna.cast = new Cast();
			dna.cast.dnas = readShorts(buffer);
			dna.cast.spawn = buffer.get() == 1;
			dna.cast.speed = buffer.getFloat();
		}
		// The count is read as a signed byte, and an array is built only for a positive count;
		// otherwise dna.recipes is left unchanged.
		int recipesLength = buffer.get();
		if (recipesLength > 0) {
			dna.recipes = new Recipe[recipesLength];
			for (int i = 0; i < dna.recipes.length; ++i) {
				dna.recipes[i] = new Recipe();
				dna.recipes[i].ingredients = readShorts(buffer);
			}
		}
		// equip is the last field of the record and comes after the variable-length recipe data.
		dna.equip = buffer.getInt();
	}
}
