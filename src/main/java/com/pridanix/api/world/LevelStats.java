package com.pridanix.api.world;

import java.util.ArrayList;
import java.util.List;

/** The objectives of a level and how far the player is with each. */
public class LevelStats {
	public int id;
	public String description;
	public float total;
	public boolean completed;
	public List<LevelStatsItem> items = new ArrayList<LevelStatsItem>();

	public LevelStatsItem addItem() {
		LevelStatsItem item = new LevelStatsItem();
		items.add(item);
		return item;
	}

	public static class LevelStatsItem {
		public String prefix;
		public String sufix;
		public float value;
		public int dnaId;
	}
}
