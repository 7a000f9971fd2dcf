/*
 * Writes periodic server statistics as image and HTML files under S.directoryStats + "stats/": a
 * density map from pathfinder nodes, a terrain map, an entity map, two scrolling line graphs of
 * each DNA's share of entity slots, and a dnas.htm table. The constructor allocates every image
 * once and copies the static stats.htm and stats.css pages from classpath resources. generate() is
 * the entry point. When S.world is a different object than before, it reseeds one Stat per DNA
 * from DnaMap.listAll() and redraws the terrain, then runs dnas() and densityMap(). The images
 * persist between calls, so the graphs build up history by shifting left on each call.
 */
package com.pridanix.server.stats;

import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.api.world.WorldState;
import com.pridanix.pathfind.Node;
import com.pridanix.pathfind.PathFinder;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;
import com.pridanix.server.world.World;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class ServerStats {
	private World lastWorld;
	private final File dnasFile = new File(S.directoryStats + "stats/dnas.htm");
	private final File densityFile = new File(S.directoryStats + "stats/density.png");
	private final File terrainFile = new File(S.directoryStats + "stats/terrain.png");
	private final File graphFile = new File(S.directoryStats + "stats/graph.png");
	private final File graphZoomFile = new File(S.directoryStats + "stats/graphZoom.png");
	private final File entitiesFile = new File(S.directoryStats + "stats/entities.png");
	private final File statsFile = new File(S.directoryStats + "stats/stats.htm");
	private final File statsCssFile = new File(S.directoryStats + "stats/stats.css");
	/**
	 * Maps are 256 pixels square and drawing past that edge is clipped, so the terrain map keeps
	 * only the first two 128-pixel chunks in each direction.
	 */
	private final int mapSize = 256;
	private final int graphWidth = 512;
	private final int graphHeight = 1024;

	/**
	 * amount and percent describe the current dnas() pass only; lastPercent holds the previous
	 * pass's share and is the start point of each graph segment.
	 */
	class Stat {
		Dna dna;
		int amount;
		float percent;
		Color color;
		public float lastPercent;
	}

	/**
	 * Six grey levels, indexed by a node's density scaled from 0..100 onto 0..5.
	 */
	private final Color[] densityColors = new Color[] {
		new Color(0.0f, 0.0f, 0.0f),
		new Color(0.2f, 0.2f, 0.2f),
		new Color(0.4f, 0.4f, 0.4f),
		new Color(0.6f, 0.6f, 0.6f),
		new Color(0.8f, 0.8f, 0.8f),
		new Color(1.0f, 1.0f, 1.0f)
	};

	Map<Dna, Stat> map = new HashMap<Dna, Stat>();
	private final BufferedImage densityBI;
	private final Graphics2D densityG;
	private final BufferedImage terrainBI;
	private final Graphics2D terrainG;
	private final BufferedImage entitiesBI;
	private final Graphics2D entitiesG;
	private final BufferedImage graphBI;
	private final Graphics2D graphG;
	private final BufferedImage graphZoomBI;
	private final Graphics2D graphZoomG;
	/**
	 * Flips on every dnas() call so the delta-time label alternates between the bottom and top of
	 * the graphs and neighbouring labels do not overlap.
	 */
	boolean alt;
	private final ArrayList<String> onlinePlayers;
	/**
	 * World totalTime at the previous dnas() call; it starts at 0, so the first dt equals the
	 * whole totalTime.
	 */
	long lastTime;


	public ServerStats() {
		densityBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
		densityG = densityBI.createGraphics();
		terrainBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
		terrainG = terrainBI.createGraphics();
		entitiesBI = new BufferedImage(mapSize, mapSize, BufferedImage.TYPE_INT_ARGB);
		entitiesG = entitiesBI.createGraphics();
		graphBI = new BufferedImage(graphWidth, graphHeight, BufferedImage.TYPE_INT_ARGB);

		Font f = new Font("Arial", Font.PLAIN, 9);

		graphG = graphBI.createGraphics();
		graphG.setFont(f);
		graphZoomBI = new BufferedImage(graphWidth, graphHeight, BufferedImage.TYPE_INT_ARGB);
		graphZoomG = graphZoomBI.createGraphics();
		graphZoomG.setFont(f);

		onlinePlayers = new ArrayList<String>();

		// copy stats page and css file
		copy("stats.htm", statsFile);
		copy("stats.css", statsCssFile);
	}

	/**
	 * Creates the parent directories, then streams the class-relative resource into the file in
	 * 1024-byte chunks; an IOException is printed, not thrown.
	 */
	private void copy(String src, File file) {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		try {
			InputStream in = getClass().getResourceAsStream(src);
		    OutputStream out = new FileOutputStream(file);

		    byte[] buf = new byte[1024];
		    int len;
		    while ((len = in.read(buf)) > 0){
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void generate() {
		// on world change, rebuild the stats map and the terrain map
		if (lastWorld != S.world) {
			// clear stats map (if for some reason it is not clean)
			map.clear();
			for (Dna dna : DnaMap.listAll()) {
				Stat stat = new Stat();
				int rgba = dna.color;
				// dna.color is unpacked with alpha in the top byte and red in the lowest, e.g.
				// 0xFF0000FF gives a=255, b=0, g=0, r=255, opaque red.
				int a = (rgba >> 24) & 0xff;
				int b = (rgba >> 16) & 0xff;
				int g = (rgba >> 8) & 0xff;
				int r = rgba & 0xff;
				stat.color = new Color(r, g, b, a);
				stat.dna = dna;
				map.put(dna, stat);
			}
			// Compared by reference, so only a new World object triggers the reseed and terrain
			// redraw.
			lastWorld = S.world;

			terrainMap(S.world);
		}

		dnas();
		densityMap(S.pathFinder);
	}

	private void save(BufferedImage bi, File file) throws IOException {
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		ImageIO.write(bi, "PNG", file);
	}

	public void densityMap(PathFinder pathFinder) {
		for (int x = 0; x < pathFinder.size; x++) {
			for (int y = 0; y < S.pathFinder.size; y++) {
				// Nodes are indexed [y][x], while the loops run x outer and y inner.
				Node node = pathFinder.nodes[y][x];
				Color color;
				if (node == null) {
					color = Color.red;
				} else {
					// Example: density 50 gives 0.5 * 5 = 2.5, truncated to 2, a 0.4 grey; density
					// above 100 is clamped to index 5 and a negative index becomes 1.
					int ci = (int)((node.dna.density / 100f) * (densityColors.length - 1));
					if (ci >= densityColors.length) {
						ci = densityColors.length - 1;
					}
					if (ci < 0) {
						ci = 1;
					}
					color = densityColors[ci];
				}
				// Each node fills a square as wide as its DNA bounds, so a large DNA can paint
				// over cells to its right and below; a null node is drawn red at one pixel.
				int bounds = node != null ? node.dna.bounds : 1;
				densityG.setColor(color);
				densityG.fillRect(x, y, bounds, bounds);
			}
		}
		try {
			save(densityBI, densityFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void terrainMap(World world) {
		Map<Byte, Color> colors = new HashMap<Byte, Color>();
		for (int x = 0; x < world.chunks; x++) {
			for (int y = 0; y < world.chunks; y++) {
				TerrainChunk chunk = world.terrain[y][x];
				for (int cx = 0; cx < 128; cx++) {
					for (int cy = 0; cy < 128; cy++) {
						// Chunks are 128 cells wide, e.g. chunk x=1 with cx=5 lands at world x
						// 133.
						int wx = x * 128 + cx;
						int wy = y * 128 + cy;
						Byte dnaId = chunk.data[cy][cx];
						// Colors are cached per DNA id for this call only, so each id is unpacked
						// once per redraw.
						Color color = colors.get(dnaId);
						if (color == null) {
							int rgba = DnaMap.get(dnaId.byteValue()).color;
							int a = (rgba >> 24) & 0xff;
							int b = (rgba >> 16) & 0xff;
							int g = (rgba >> 8) & 0xff;
							int r = rgba & 0xff;
							color = new Color(r, g, b, a);
							colors.put(dnaId, color);
						}
						terrainG.setColor(color);
						terrainG.fillRect(wx, wy, 1, 1);
					}
				}
			}
		}
		try {
			save(terrainBI, terrainFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void dnas() {
		// calculate entity stats
		entitiesG.setColor(Color.white);
		entitiesG.fillRect(0, 0, mapSize, mapSize);
		Stat stat;
		// size counts every slot of the items array, freed ones included, so each share is against
		// all slots: 3 active entities of one DNA with size 10 give 30%.
		int size = S.world.entities.size;
		int freed = 0;
		int inactive = 0;
		Entity e;

		onlinePlayers.clear();
		for (int i = 0; i < size; i++) {
			e = S.world.entities.items[i];
			// Null or not-created slots count as freed; created but inactive ones count as
			// inactive and add no stat.
			if (e != null && e.created) {
				if (e.active) {
					// find stat in the map
					stat = map.get(e.dnaState.dna);
					// A DNA that was not seeded from DnaMap gets its Stat lazily here.
					if (stat == null) {
						stat = new Stat();
						map.put(e.dnaState.dna, stat);
						int rgba = e.dnaState.dna.color;
						int a = (rgba >> 24) & 0xff;
						int b = (rgba >> 16) & 0xff;
						int g = (rgba >> 8) & 0xff;
						int r = rgba & 0xff;
						stat.color = new Color(r, g, b, a);
					}
					stat.dna = e.dnaState.dna;
					stat.amount++;
					stat.percent = (stat.amount * 100f) / size;
					// Contained entities are still counted in the stats but are not drawn on the
					// map.
					if (!e.pickState.isInsideContainer()) {
						// do not plot if is contained
						entitiesG.setColor(stat.color);
						entitiesG.fillRect(e.posX, e.posY, stat.dna.bounds, stat.dna.bounds);
					}
					if (e.session != null && e.charState != null) {
						onlinePlayers.add(e.charState.name);
					}
				} else {
					inactive++;
				}
			} else {
				// available to be reused
				freed++;
			}
		}

		// sort all stats
		Collection<Stat> collection = map.values();
		List<Stat> list = new ArrayList<Stat>(collection);
		// Sorts by percent, descending, which sets the order of the HTML table.
		Collections.sort(list, new Comparator<Stat>(){
			@Override
			public int compare(Stat o1, Stat o2) {
				return Float.compare(o2.percent, o1.percent);
			}
		});


		// calculate delta time since last stats
		WorldState ws = S.world.worldState;
		int dt = (int)(ws.totalTime - lastTime);
		lastTime = ws.totalTime;

		// scroll graph to the left a little
		int step = dt + 4;
		// Each graph is redrawn onto itself shifted left; the area from graphWidth - 100 - step
		// rightward is then cleared for the new segments, and the grey line at x 411 separates
		// history from the label column.
		graphG.drawImage(graphBI, -step, 0, Color.white, null);
		graphG.setColor(Color.white);
		graphG.fillRect(graphWidth - 100 - step, 0, graphWidth, graphHeight);
		graphG.setColor(Color.lightGray);
		graphG.drawLine(graphWidth - 101, 0, graphWidth - 101, graphHeight);

		graphZoomG.drawImage(graphZoomBI, -step, 0, Color.white, null);
		graphZoomG.setColor(Color.white);
		graphZoomG.fillRect(graphWidth - 100 - step, 0, graphWidth, graphHeight);
		graphZoomG.setColor(Color.lightGray);
		graphZoomG.drawLine(graphWidth - 101, 0, graphWidth - 101, graphHeight);

		// display stats sorted
		int col = 0;
		StringBuilder sb = new StringBuilder("<div id=\"dnas\">");
		sb.append("<table>");
		sb.append("<tr>");
		sb.append("<td colspan='2'>");
		sb.append("Online Players: ");
		sb.append(onlinePlayers.size());
		sb.append("<br>");
		for (String name : onlinePlayers) {
			sb.append(escapeHtml(name));
			sb.append(", ");
		}
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("<tr>");
		// Two stats per table row; col closes the row after every second entry.
		for (Stat s : list) {
			Dna dna = s.dna;
			sb.append("<td class=\"dna\">");
			sb.append(dna.name);
			sb.append("</td>");
			sb.append("<td>");
			sb.append(String.format("%.2f", s.percent));
			sb.append("%</td><td>");
			sb.append(s.amount);
			sb.append("</td>");
			if (++col >= 2) {
				sb.append("</tr>");
				sb.append("<tr>");
				col = 0;
			}

			// add stat to graph
			if (s.lastPercent > 0) {
				int y1 = (int)(55f * s.lastPercent);
				int y2 = (int)(55f * s.percent);
				graphG.setColor(s.color);
				graphG.drawLine(graphWidth - 100 - step, graphHeight - y1, graphWidth - 100, graphHeight - y2);
				graphG.drawString(String.format("%.2f %s", s.percent, s.dna.name), graphWidth - 95, graphHeight - y2);
				// zoom graph
				y1 = (int)(800f * s.lastPercent);
				y2 = (int)(800f * s.percent);
				graphZoomG.setColor(s.color);
				graphZoomG.drawLine(graphWidth - 100 - step, graphHeight - y1, graphWidth - 100, graphHeight - y2);
				graphZoomG.drawString(String.format("%.2f %s", s.percent, s.dna.name), graphWidth - 95, graphHeight - y2);
			}
			s.lastPercent = s.percent;
			// Counts and shares restart from zero on the next call. The map and lastPercent are
			// kept across calls.
			s.amount = 0;
			s.percent = 0;
		}
		sb.append("</tr>");
		sb.append("</table>");
		// Share of slots that are free for reuse.
		float p = (freed * 100f) / size;
		sb.append(String.format("<p>Total entities: %d | Inactive %d | Unused ids %d (%.2f", size, inactive, freed, p) + "%)</p>");
		sb.append(String.format("<p>Entity count: %d | Available count: %d", S.world.entities.count(), S.world.entities.getAvailableItemsCount()) + "</p>");

		// add delta time label
		alt = !alt;
		int h;
		if (alt) {
			h = graphHeight - 8;
		} else {
			h = 8;
		}
		String dts = String.format("%d", dt);
		graphG.setColor(Color.gray);
		graphG.drawString(dts, graphWidth - 108, h);
		graphZoomG.setColor(Color.gray);
		graphZoomG.drawString(dts, graphWidth - 108, h);
		
		// total time in minutes and time of the day in hours
		sb.append(String.format("<p>Total time in %d min | Time of the day %d:%d", ws.totalTime, ws.getHours(), ws.getMinutes()) + "</p>");
		
		// end of stats div
		sb.append("</div>");

		try {
			save(graphBI, graphFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			save(graphZoomBI, graphZoomFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			save(entitiesBI, entitiesFile);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			// dnas.htm is overwritten on every call with the full page wrapping the fragment.
			FileWriter fstream = new FileWriter(dnasFile);
			fstream.write("<html><head><link rel=\"stylesheet\" href=\"stats.css\" type=\"text/css\" /></head><body>");
			fstream.write(sb.toString());
			fstream.write("</body></html>");
			fstream.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	// player names are user input, so escape them before writing into the page
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
