/*
 * Checks level loading. DefaultLevelDecorator marks a level free or tutorial by its id, ignoring
 * case, so map1 and map3 come out free and only map1 a tutorial. LevelManager.init reads level
 * elements in document order, takes name, x and size from their attributes and decorates each one.
 * A second init call is ignored.
 */
package com.pridanix.client.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.XmlReader;
import com.renrevex.ge.Ge;
import com.renrevex.ge.i18n.Translate;
import com.pridanix.client.C;

import java.util.ArrayList;

import org.junit.Test;

public class LevelManagerTest {

	/**
	 * Wraps the level elements in the game and levels elements that init reads from.
	 */
	private static XmlReader.Element xml(String levels) {
		return new XmlReader().parse("<game><levels>" + levels + "</levels></game>");
	}

	@Test
	public void defaultDecoratorMakesTheFirstThreeMapsFreeAndTheFirstATutorial() {
		DefaultLevelDecorator decorator = new DefaultLevelDecorator();
		Level map1 = new Level("Island", "MAP1", 0, 0, 0);
		Level map3 = new Level("Coast", "map3", 0, 0, 0);
		Level map4 = new Level("Desert", "map4", 0, 0, 0);
		decorator.decorate(map1);
		decorator.decorate(map3);
		decorator.decorate(map4);

		assertTrue(map1.tutorial && map1.free);
		assertTrue(map3.free && !map3.tutorial);
		assertFalse(map4.free || map4.tutorial);
	}

	@Test
	public void initReadsLevelsInOrderOnceAndDecoratesThem() {
		// init needs a translator and a decorator in these globals, so both are set before it
		// runs.
		Ge.translate = new Translate();
		C.levelDecorator = new DefaultLevelDecorator();
		LevelManager manager = new LevelManager();

		manager.init(xml("<level id='map4' name='levels.Desert' x='400' y='200' size='100'/>"
				+ "<level id='map1' name='levels.Island'/>"));
		// map9 from this second call never appears, so only the first init counts.
		manager.init(xml("<level id='map9' name='levels.Other'/>"));

		// The key order is the document order, map4 before map1, not sorted.
		assertEquals("[map4, map1]", new ArrayList<String>(manager.levels.keySet()).toString());
		Level desert = manager.get("map4");
		// With an empty Translate, the stored name is the key in brackets.
		assertEquals("[levels.Desert]", desert.name);
		assertEquals(400, desert.x, 0);
		assertEquals(100, desert.size, 0);
		assertFalse(desert.free);
		// map1 has no position attributes, yet it is still loaded and decorated as the tutorial.
		assertTrue(manager.get("map1").tutorial);
		assertNull(manager.get("map9"));
	}
}
