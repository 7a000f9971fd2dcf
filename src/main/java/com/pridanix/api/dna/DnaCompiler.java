/*
 * Compiles a tree of XML dna definitions into one dna.dat file through a Dao with a DnaSerializer.
 * compile walks the source tree twice with recurse. The first pass, registerDna, records each
 * file's id and name in map and mapByName. The second pass, parseDna, fills in the rest of each
 * registered Dna and resolves dna names to ids through mapByName, so a file may refer to one
 * defined anywhere in the tree. The el and get* helpers read optional child elements or attributes
 * with defaults and turn bad input into CompilerException, errors are counted per file instead of
 * aborting, and the output is written only when that count stays zero.
 */
package com.pridanix.api.dna;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Dao;
import com.renrevex.ge.files.StandardFile;
import com.pridanix.serializer.game.DnaSerializer;
import com.pridanix.types.Action;
import com.pridanix.types.EquipSlot;
import com.pridanix.types.Group;
import com.pridanix.types.Surface;
import com.pridanix.types.Update;
import com.pridanix.types.Visibility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DnaCompiler {

	/**
	 * Created on each compile call, with external entities turned off where the parser supports
	 * those features.
	 */
	private DocumentBuilder documentBuilder;
	/**
	 * Registered dnas keyed by id, filled in the first pass; its values are exactly what gets
	 * saved.
	 */
	private Map<Integer, Dna> map;
	/**
	 * Name-to-dna lookup used for every cross-reference; a later file with the same name replaces
	 * the earlier entry.
	 */
	private Map<String, Dna> mapByName;
	/**
	 * Counts files whose second-pass parse returned normally; it is only logged.
	 */
	private int count;
	/**
	 * Failures from either pass; any non-zero value stops the save. A file that fails to register
	 * fails again in the second pass with a "wasn't registered" error, so it is counted twice.
	 */
	private int errorCount;

	/**
	 * Does nothing when the definition path is missing. saveDirectory is joined without a
	 * separator, so it must end with one: "out/" gives "out/dna.dat". Exceptions are logged and
	 * swallowed, so callers get no failure signal.
	 */
	public static void compileIfNeeded(File dnaDefinition, String saveDirectory) {
		if (dnaDefinition.exists()) {
			DnaCompiler compiler = new DnaCompiler();

			try {
				File dnaFile = new File(saveDirectory + "dna" + ".dat");
				compiler.compile(dnaDefinition, dnaFile);
			} catch (Exception e) {
				Ge.log.e(e.getMessage(), e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets all compile state first, so one instance can run several compiles.
	 */
	public void compile(File src, File output) throws Exception {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		try {
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// Parser doesn't support these features; keep its defaults
		}
		documentBuilder = documentBuilderFactory.newDocumentBuilder();
		map = new HashMap<Integer, Dna>();
		mapByName = new HashMap<String, Dna>();
		count = 0;
		errorCount = 0;

		Ge.log.v("Compiling DNAs from " + src.getAbsolutePath() + "...");
		// The passes must run in this order, because parseDna and the name lookups read ids and
		// names that only registerDna stores.
		recurse(src, false);
		recurse(src, true);

		Ge.log.v("Total files compiled: " + count);
		// Nothing is written if any file failed, so a partial dna.dat never replaces the output.
		if (errorCount <= 0) {
			Dao<Dna> dao = new Dao<Dna>(new StandardFile(output), new DnaSerializer());
			// Entries are added in HashMap iteration order, not by id or by file order.
			for (Dna dna : map.values()) {
				dao.add(dna);
			}
			dao.save();
		} else {
			Ge.log.v("Total errors: " + errorCount);
		}
	}

	/**
	 * Takes any file whose name ends in "xml", even one without a dot before it. Errors are caught
	 * per file, so one bad file does not stop the walk.
	 */
	public void recurse(File dir, boolean includeRef) throws Exception {
		if (dir.isDirectory()) {
			for (File child : dir.listFiles()) {
				recurse(child, includeRef);
			}
		} else if (dir.getName().endsWith("xml")) {
			try {
				if (includeRef) {
					parseDna(dir);
				count++;
				} else {
					registerDna(dir);
				}
			} catch (CompilerException ce) {
				errorCount++;
				String fullPath = dir.getParent() + File.separator + dir.getName();
				Ge.log.e("Dna error: " + ce.getMessage() + " @ " + fullPath);
			} catch (Throwable e) {
				errorCount++;
				Ge.log.e("Dna compiler error at: " + dir.getAbsolutePath(), e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads only the id and the name. A missing or malformed id throws NumberFormatException,
	 * which recurse counts as an error.
	 */
	private void registerDna(File dna) throws Exception {
		Document document = documentBuilder.parse(dna);
		Element parent = document.getDocumentElement();

		Dna d = new Dna();
		d.id = Short.parseShort(parent.getAttribute("id"));

		Dna existing = map.get(d.id);
		if (existing != null) {
			throw new CompilerException("Dna " + parent.getAttribute("name") + " (" + dna + ") have the same id of " + existing.name);
		}

		d.name = parent.getAttribute("name");
		map.put(d.id, d);
		mapByName.put(d.name, d);
	}

	/**
	 * Fills the Dna already registered under this file's id. Child elements are found with el, so
	 * each tag may appear at most once; a missing or empty one takes the default given in the
	 * call.
	 */
	private void parseDna(File dna) throws Exception {
		Document document = documentBuilder.parse(dna);
		Element parent = document.getDocumentElement();

		int id = Short.parseShort(parent.getAttribute("id"));
		Dna d = map.get(id);
		if (d == null) {
			throw new Exception("Dna (" + dna + ") wasn't registered correctly");
		}

		d.starve = Boolean.parseBoolean(parent.getAttribute("starve"));
		String color = parent.getAttribute("color");
		// Expects "#RRGGBBAA" and packs the bytes as alpha, blue, green, red from high to low:
		// "#FF800040" gives r=255, g=128, b=0, a=64, so 0x400080FF. A string shorter than nine
		// characters throws and is counted as an error.
		if (color != null && color.length() > 0) {
			int r = Integer.valueOf(color.substring(1, 3), 16);
			int g = Integer.valueOf(color.substring(3, 5), 16);
			int b = Integer.valueOf(color.substring(5, 7), 16);
			int a = Integer.valueOf(color.substring(7, 9), 16);
			d.color = a << 24 | b << 16 | g << 8 | r;
		}
		d.terrainLevel = getByteAttribute(parent, "terrainLevel", 0);
		d.visibility = Visibility.parse(getString(parent, "visibility", "Near"));
		d.update = Update.parse(getString(parent, "update", "Visible"));

		d.maxHealth = getShort(parent, "maxHealth", 100);
		d.maxStamina = getShort(parent, "maxStamina", 100);
		d.actions = Action.parseActions(getString(parent, "actions", ""));
		d.surface = Surface.parseSurface(getString(parent, "surface", "none"));
		d.mobility = Surface.parseSurfaces(getString(parent, "mobility", ""));
		d.fly = getShort(parent, "fly", 0);
		d.density = getByte(parent, "density", -1);
		d.speed = getByte(parent, "speed", 0);
		// The default abundancy depends on terrainLevel: 50 at level 0 and 10 at any other level.
		if (d.terrainLevel == 0) {
			d.abundancy = getByte(parent, "abundancy", 50);
		} else {
			d.abundancy = getByte(parent, "abundancy", 10);
		}
		d.range = getShort(parent, "range", 10);
		d.actionRange = getFloat(parent, "actionRange", 1.0f);

		d.intelligence.targeting = Intelligence.parseTargeting(getString(parent, "targeting", "closest"));
		d.intelligence.pathMode = Intelligence.parsePathType(getString(parent, "pathfindMode", "dumb"));
		d.intelligence.pathRange = getShort(parent, "pathfindRange", 25);

		d.rate = getFloat(parent, "rate", 1.0f);
		d.group = getGroups(parent, "group", 0);
		d.height = getByte(parent, "height", 50);
		d.bounds = getByte(parent, "bounds", 1);

		d.stack = getShort(parent, "stack", 1);

		Element container = el(parent, "container");
		if (container != null) {
			d.container = new Container();
			d.container.dnas = getDnasAttribute(container, "dnas", new short[0]);
			// The size is the <container> element's own text read as a byte, while the dna list
			// and the stash flag come from its attributes.
			d.container.size = getByte(parent, "container", 0);
			d.container.stash = getBooleanAttribute(container, "stash", false);
		}

		d.modify = getGroups(parent, "modify", 0);
		d.modifyHealth = getShort(parent, "modifyHealth", 0);
		d.modifyStamina = getShort(parent, "modifyStamina", 0);
		d.modifySpeed = getShort(parent, "modifySpeed", 0);
		d.modifyAccumulate = getShort(parent, "modifyAccumulate", 0);
		d.modifyRange = getShort(parent, "modifyRange", 0);

		Element ammo = el(parent, "cast");
		if (ammo != null) {
			d.cast = new Cast();
			d.cast.dnas = getListOfDna(ammo);
			d.cast.spawn = getBooleanAttribute(ammo, "spawn", false);
			d.cast.speed = getFloatAttribute(ammo, "speed", 1.0f);
		}

		d.chase = getGroups(parent, "chase", 0);
		d.evade = getGroups(parent, "evade", 0);
		d.follow = getGroups(parent, "follow", 0);

		// With no <switch> the value stored is 0; otherwise its text must name a registered dna.
		Element switchTo = el(parent, "switch");
		if (switchTo != null) {
			d.switchTo = getDnaId(switchTo);
		} else {
			d.switchTo = 0;
		}
		
		// Three cases: no <splash> gives -1, an empty one gives 0, and a name gives that dna's id.
		Element splash = el(parent, "splash");
		if (splash != null) {
			String name = splash.getTextContent();
			if (name == null || "".equals(name)) {
				d.splash = 0;
			} else {
				d.splash = getDnaId(splash);
			}
		} else {
			d.splash = -1;
		}

		Element respawn = el(parent, "respawn");
		if (respawn != null) {
			d.respawn = new Respawn();
			String start = respawn.getAttribute("start");
			// An empty or absent start attribute stores 0; any other value must name a registered
			// dna.
			if (start != null && start.length() > 0) {
				Dna startDna = mapByName.get(start);
				if (startDna == null) {
					throw new CompilerException("Unable to find dna " + start, respawn);
				}
				d.respawn.start = (short) startDna.id;
			} else {
				d.respawn.start = 0;
			}
			d.respawn.dnas = getListOfDna(respawn);
		}

		Element spawn = el(parent, "spawn");
		if (spawn != null) {
			d.spawn = new Spawn();
			d.spawn.interval = getShortAttribute(spawn, "interval", 1);
			// range has no default here. An absent attribute makes parseShort throw, which recurse
			// counts as an error; the same holds for morph delay and split range.
			d.spawn.range = Short.parseShort(spawn.getAttribute("range"));
			d.spawn.dnas = getListOfDna(spawn);
		}

		Element generate = el(parent, "generate");
		if (generate != null) {
			d.generate = new Generate();
			d.generate.interval = getShortAttribute(generate, "interval", 10);
			d.generate.dnas = getListOfDna(generate);
			d.generate.rotation = getShortAttribute(generate, "rotation", 0);
			d.generate.onCraft = getShortAttribute(generate, "onCraft", 0);
			if (d.generate.interval < 0) {
				throw new CompilerException("Generate interval must be > 0", generate);
			}
		}

		Element morph = el(parent, "morph");
		if (morph != null) {
			d.morph = new Morph();
			// delay is required and must be positive, so 0 or a negative value is rejected after
			// the list is read.
			d.morph.delay = Short.parseShort(morph.getAttribute("delay"));
			d.morph.dnas = getListOfDna(morph);
			if (d.morph.delay <= 0) {
				throw new CompilerException("Morph delay must be > 0", morph);
			}
		}

		Element split = el(parent, "split");
		if (split != null) {
			d.split = new Split();
			d.split.random = getBooleanAttribute(split, "random", false);
			d.split.range = Short.parseShort(split.getAttribute("range"));
			d.split.amountsAndDnas = getListOfAmountAndDna(split);
		}

		// getElementsByTagName finds <recipe> at any depth, and each match becomes one Recipe in
		// document order.
		NodeList recipeList = parent.getElementsByTagName("recipe");
		int recipeListLength = recipeList.getLength();
		if (recipeListLength > 0) {
			d.recipes = new Recipe[recipeListLength];
			for (int i = 0; i < recipeListLength; i++) {
				Element el = (Element) recipeList.item(i);
				d.recipes[i] = new Recipe();
				d.recipes[i].ingredients = getListOfAmountAndDna(el);
			}
		}

		Element light = el(parent, "light");
		if (light != null) {
			d.light = new Light();
			d.light.range = getFloatAttribute(light, "range", 1.0f);
			d.light.r = getFloatAttribute(light, "r", 1.0f);
			d.light.g = getFloatAttribute(light, "g", 1.0f);
			d.light.b = getFloatAttribute(light, "b", 1.0f);
		}

		Element activeHours = el(parent, "activeHours");
		if (activeHours != null) {
			d.activeHours = new ActiveHours();
			d.activeHours.start = getByteAttribute(activeHours, "start", 0);
			d.activeHours.end = getByteAttribute(activeHours, "end", 23);
		}

		Element equip = el(parent, "equip");
		if (equip != null) {
			d.equip = EquipSlot.parse(equip.getTextContent());
		}

		Element extract = el(parent, "extract");
		if (extract != null) {
			d.extract = new Extract();
			d.extract.dna = getDnaId(extract);
			d.extract.surfaces = Surface.parseSurfaces(extract.getAttribute("from"));
		}
	}

	/**
	 * Returns the single element with this tag, null if there is none, and throws if there are
	 * several. The search covers all descendants and not only direct children, so a nested tag
	 * with the same name also counts.
	 */
	private Element el(Element parent, String elementName) throws CompilerException {
		NodeList nodeList = parent.getElementsByTagName(elementName);
		int length = nodeList.getLength();

		Element el;
		if (length == 1) {
			el = (Element) nodeList.item(0);
		} else if (length == 0) {
			el = null;
		} else {
			throw new CompilerException("Too many elements of type " + elementName + " (" + length + ")", parent);
		}

		return el;
	}

	/**
	 * The *Attribute helpers read an attribute of el. An absent or empty attribute returns the
	 * default; text that does not parse becomes a CompilerException that names the element.
	 */
	float getFloatAttribute(Element el, String name, float defaultValue) throws CompilerException {
		String text = el.getAttribute(name);
		if (text == null || text.isEmpty()) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(text);
		} catch (NumberFormatException e) {
			throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), el);
		}
	}

	boolean getBooleanAttribute(Element el, String name, boolean defaultValue) throws CompilerException {
		String text = el.getAttribute(name);
		if (text == null || text.isEmpty()) {
			return defaultValue;
		}
		return Boolean.parseBoolean(text);
	}

	/**
	 * Byte.parseByte accepts -128 to 127; anything outside that range fails as
	 * NumberFormatException and is wrapped.
	 */
	byte getByteAttribute(Element el, String name, int defaultValue) throws CompilerException {
		String text = el.getAttribute(name);
		if (text == null || text.isEmpty()) {
			return (byte) defaultValue;
		}
		try {
			return Byte.parseByte(text);
		} catch (NumberFormatException e) {
			throw new CompilerException("Invalid number (expected 127): " + e.getMessage(), el);
		}
	}

	short getShortAttribute(Element el, String name, int defaultValue) throws CompilerException {
		String text = el.getAttribute(name);
		if (text == null || text.isEmpty()) {
			return (short) defaultValue;
		}
		try {
			return Short.parseShort(text);
		} catch (NumberFormatException e) {
			throw new CompilerException("Invalid number (expected 36257): " + e.getMessage(), el);
		}
	}

	/**
	 * Any failure from Group.parseGroup is wrapped, not only number errors.
	 */
	int getGroupsAttribute(Element el, String name, int defaultValue) throws CompilerException {
		String text = el.getAttribute(name);
		if (text == null || text.isEmpty()) {
			return defaultValue;
		}
		try {
			return Group.parseGroup(text);
		} catch (Throwable e) {
			throw new CompilerException("Unable to parse groups: " + e.getMessage(), el);
		}
	}

	/**
	 * Names are split on single spaces and each must be registered: "Tree Apple" gives the ids of
	 * Tree and Apple in that order. Two adjacent spaces produce an empty name, which fails the
	 * lookup.
	 */
	short[] getDnasAttribute(Element el, String name, short[] defaultValue) throws CompilerException {
		String text = el.getAttribute(name);
		if (text == null || text.isEmpty()) {
			return defaultValue;
		}
		String[] split = text.split(" ");
		short[] values = new short[split.length];
		for (int i = 0; i < split.length; i++) {
			Dna dna = mapByName.get(split[i]);
			if (dna == null) {
				throw new CompilerException("Unable to find dna " + split[i], el);
			}
			values[i] = (short) dna.id;
		}
		return values;
	}

	/**
	 * The element helpers use the text of the single child tag found by el, and a missing tag or
	 * empty text returns the default. getTextContent includes the text of nested elements, so the
	 * value is all of that text joined.
	 */
	String getString(Element parent, String name, String defaultValue) throws CompilerException {
		Element el = el(parent, name);
		if (el == null) {
			return defaultValue;
		} else if (el.getTextContent().isEmpty()) {
			return defaultValue;
		}
		return el.getTextContent();
	}

	boolean getBoolean(Element parent, String name, boolean defaultValue) throws CompilerException {
		Element el = el(parent, name);
		if (el == null) {
			return defaultValue;
		} else if (el.getTextContent().isEmpty()) {
			return defaultValue;
		}
		return Boolean.parseBoolean(el.getTextContent());
	}

	float getFloat(Element parent, String name, float defaultValue) throws CompilerException {
		Element el = el(parent, name);
		if (el == null) {
			return defaultValue;
		} else if (el.getTextContent().isEmpty()) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(el.getTextContent());
		} catch (NumberFormatException e) {
			throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), el);
		}
	}

	short getShort(Element parent, String name, int defaultValue) throws CompilerException {
		Element el = el(parent, name);
		if (el == null) {
			return (short) defaultValue;
		} else if (el.getTextContent().isEmpty()) {
			return (short) defaultValue;
		}
		try {
			return Short.parseShort(el.getTextContent());
		} catch (NumberFormatException e) {
			throw new CompilerException("Invalid number: " + e.getMessage(), el);
		}
	}

	byte getByte(Element parent, String name, int defaultValue) throws CompilerException {
		Element el = el(parent, name);
		if (el == null) {
			return (byte) defaultValue;
		} else if (el.getTextContent().isEmpty()) {
			return (byte) defaultValue;
		}

		try {
			return Byte.parseByte(el.getTextContent());
		} catch (NumberFormatException e) {
			throw new CompilerException("Invalid number: " + e.getMessage(), el);
		}
	}

	int getGroups(Element parent, String name, int defaultValue) throws CompilerException {
		Element el = el(parent, name);
		if (el == null) {
			return defaultValue;
		} else if (el.getTextContent().isEmpty()) {
			return defaultValue;
		}
		try {
			return Group.parseGroup(el.getTextContent());
		} catch (Throwable e) {
			throw new CompilerException(e.getMessage(), el);
		}
	}

	/**
	 * Expects alternating amounts and names: "2 Tree 1 Apple" becomes {2, id of Tree, 1, id of
	 * Apple}. Fewer than two tokens is rejected. An odd count leaves a trailing amount with no
	 * name, and a non-numeric amount throws NumberFormatException without wrapping.
	 */
	short[] getListOfAmountAndDna(Element el) throws CompilerException {
		String fullText = el.getTextContent();
		String[] split = fullText.split(" ");
		short[] s = new short[split.length];

		if (s.length < 2) {
			throw new CompilerException("Empty amount/dna list, expected [# dna # dna ...] [2 Tree 1 Apple]", el);
		}

		// Even positions hold amounts, odd positions hold dna names
		for (int i = 0; i < split.length; i++) {
			if (i % 2 == 0) {
				s[i] = Short.parseShort(split[i]);
			} else {
				Dna dna = mapByName.get(split[i]);
				if (dna == null) {
					throw new CompilerException("Can't find dna with name: " + split[i], el);
				}
				s[i] = (short) dna.id;
			}
		}
		return s;
	}

	short[] getListOfDna(Element el) throws CompilerException {
		String fullText = el.getTextContent();

		// Empty text gives an empty array instead of an error, so the element may be present with
		// no dnas.
		if (fullText == null || fullText.isEmpty()) {
			return new short[0];
		} else {
			String[] split = fullText.split(" ");
			short[] s = new short[split.length];

			for (int i = 0; i < split.length; i++) {
				Dna dna = mapByName.get(split[i]);
				if (dna == null) {
					throw new CompilerException("Unable to find dna " + split[i], el);
				}
				s[i] = (short) dna.id;
			}

			return s;
		}
	}

	/**
	 * The whole text is the name and is not trimmed, so surrounding whitespace makes the lookup
	 * fail. Unlike the list helpers, this error does not include the element.
	 */
	short getDnaId(Element el) throws CompilerException {
		String name = el.getTextContent();
		Dna dna = mapByName.get(name);
		if (dna == null) {
			throw new CompilerException("Unable to find dna " + name);
		}
		return (short) dna.id;
	}

	public static class CompilerException extends Exception {

		private static final long serialVersionUID = 1L;

		public CompilerException(String message, Throwable cause) {
			super(message, cause);
		}

		public CompilerException(String message) {
			super(message);
		}

		/**
		 * Appends the element as <name>text</name>, using its full text content, so the log shows
		 * where parsing failed.
		 */
		public CompilerException(String message, Element el) {
			super(message + " in " + "<" + el.getNodeName() + ">" + el.getTextContent() + "</" + el.getNodeName() + ">");
		}

	}
}
