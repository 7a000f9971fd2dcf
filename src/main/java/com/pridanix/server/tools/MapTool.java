/*
 * Command-line tool that turns BMP images into world map files. main resolves the base and data
 * directories from an optional server.properties, compiles DNA definitions if needed and loads
 * them, after which setupDnas builds a lookup from colour to terrain DNA. Each bitmap, given
 * directly or found in a given directory, goes through generateFromBitmap, which fills 128x128
 * terrain chunks with DNA ids by looking up each pixel's colour, and then through save, which
 * writes the world info and terrain files under the internal maps directory. DnaMap must be
 * initialised before setupDnas, and setupDnas must run before any generation.
 */
package com.pridanix.server.tools;

import com.renrevex.ge.Ge;
import com.renrevex.ge.utils.DefaultLog;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.DnaCompiler;
import com.pridanix.api.world.TerrainChunk;
import com.pridanix.server.S;
import com.pridanix.server.files.LocalFiles;
import com.pridanix.server.world.TerrainDao;
import com.pridanix.server.world.World;
import com.pridanix.server.world.WorldInfoDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

public class MapTool {

    /**
     * Keys are lowercase "#rrggbb" strings; DNA colours and bitmap pixels are both converted to
     * this form so they compare as plain strings.
     */
    Map<String, Dna> colorToDnaMap;

    public static void main(String[] args) throws IOException {
        // Exactly one argument is expected: a single bitmap or a directory of them.
        if (args.length != 1) {
            System.out.println("parameters: [map.bmp] or [directory]");
        } else {
            File inputFile = new File(args[0]);

            if (!inputFile.exists()) {
                System.out.println("Not found: " + inputFile.getAbsolutePath());
            } else {
                System.out.println("Map tool: v1.0");
                System.out.println("Generating maps from: " + inputFile.getCanonicalPath());
                // setup
                Ge.log = new DefaultLog();
                // save later reads Ge.files, so it is set up front.
                Ge.files = new LocalFiles();
                MapTool mapTool = new MapTool();

                //Init S dirs
                Properties properties = new Properties();
                File propertiesFile = new File("server.properties");
                if (propertiesFile.exists()) {
                    try (FileInputStream in = new FileInputStream(propertiesFile)) {
                        properties.load(in);
                    }
                }
                S.directoryInternal = "./srv/";
                // "root" defaults to the current directory, and a ${user} placeholder becomes the
                // home directory, so "${user}/game" turns into "<home>/game".
                S.directoryBase = properties.getProperty("root", "./");
                if (S.directoryBase.contains("${user}")) {
                    S.directoryBase = S.directoryBase.replace("${user}", System.getProperty("user.home", ""));
                }
                // Canonical path plus a trailing slash, so subdirectories such as "data" can be
                // appended by simple concatenation.
                S.directoryBase = new File(S.directoryBase).getCanonicalPath() + "/";
                S.directoryData = new File(S.directoryBase + "data").getCanonicalPath() + "/";
                System.out.println("Base Directory: " + S.directoryBase);
                System.out.println("Data Directory: " + S.directoryData);
                //DNA compilation if needed
                File dnaDirectory = new File(S.directoryInternal + "dna");
                // DNA sources are read from the internal srv/dna directory, while compiled output
                // goes to the data directory.
                DnaCompiler.compileIfNeeded(dnaDirectory, S.directoryData);

                DnaMap.init(true, S.directoryData);
                mapTool.setupDnas();

                // Run
                if (inputFile.isDirectory()) {
                    // Files not ending in ".bmp" are ignored; replace removes every ".bmp" in the
                    // name, so "map.bmp" yields world "map" and "x.bmp.bmp" yields "x".
                    for (File f : inputFile.listFiles()) {
                        String name = f.getName();
                        if (name.endsWith(".bmp")) {
                            name = name.replace(".bmp", "");
                            World world = mapTool.generateFromBitmap(name, f);
                            mapTool.save(world);
                        }
                    }
                } else {
                    String name = inputFile.getName();
                    if (name.endsWith(".bmp")) {
                        name = name.replace(".bmp", "");
                        World world = mapTool.generateFromBitmap(name, inputFile);
                        mapTool.save(world);
                    }
                }
            }
        }
    }

    private void setupDnas() {
        colorToDnaMap = new HashMap<String, Dna>();
        Collection<Dna> dnas = DnaMap.listAll();
        for (Dna dna : dnas) {
            // Keeps DNAs with terrainLevel -1 or above 0: levels -1 and 2 are kept, 0 and -3 are
            // skipped. If two kept DNAs share a colour, the later one in listing order replaces
            // the earlier.
            if (dna.terrainLevel != -1 && dna.terrainLevel <= 0) {
                continue;
            }
            // dna.color holds red in its low byte and blue in bits 16-23, and toHexRGB reorders it
            // into "#rrggbb".
            String hex = toHexRGB(dna.color);
            colorToDnaMap.put(hex, dna);
            Ge.log.v(dna.name + " = " + hex);
        }
    }

    private World generateFromBitmap(String worldName, File f) throws IOException {
        BufferedImage bi = ImageIO.read(f);
        World world = new World(worldName);
        // Only the image width sets the world size.
        world.setWorldSize(bi.getWidth());
        world.lastModified = System.currentTimeMillis();
        Ge.log.v("Generating " + world.name + " (" + world.size + ") from " + f);

        Dna last = null;
        // an unmapped colour before any mapped one takes the deepest terrain (lowest level above 0)
        for (Dna dna : colorToDnaMap.values()) {
            // Level -1 entries are excluded by the > 0 test.
            if (dna.terrainLevel > 0 && (last == null || dna.terrainLevel < last.terrainLevel)) {
                last = dna;
            }
        }
        for (int cx = 0; cx < world.chunks; cx++) {
            for (int cy = 0; cy < world.chunks; cy++) {
                TerrainChunk chunk = new TerrainChunk();
                chunk.x = cx;
                chunk.y = cy;
                world.terrain[cy][cx] = chunk;

                // Each chunk covers 128x128 pixels at offset (cx*128, cy*128); chunk (1,2) with
                // offset (3,4) reads pixel (131,260). dy is the inner loop, so pixels are scanned
                // down each column.
                for (int dx = 0; dx < 128; dx++) {
                    for (int dy = 0; dy < 128; dy++) {
                        int px = cx * 128 + dx;
                        int py = cy * 128 + dy;
                        int rgb = bi.getRGB(px, py);
                        // getRGB returns ARGB with red in bits 16-23, so toHexBGR yields the same
                        // "#rrggbb" form that toHexRGB gives for DNA colours.
                        String hex = toHexBGR(rgb);
                        Dna dna = colorToDnaMap.get(hex);
                        if (dna == null) {
                            Ge.log.e("Invalid terrain color @ " + px + ":" + py + " " + hex);
                            // An unknown colour repeats the last matched DNA in the column-wise
                            // scan order; chunk data is indexed [y][x], matching world.terrain's
                            // [cy][cx].
                            chunk.data[dy][dx] = (byte) last.id;
                        } else {
                            // The byte cast keeps only the low 8 bits of the DNA id.
                            chunk.data[dy][dx] = (byte) dna.id;
                            last = dna;
                        }
                    }
                }
            }
        }

        return world;
    }

    private void save(World world) throws IOException {
        // Outputs go to <internal>/maps/<name>.info and .terrain, so world "map" writes
        // ./srv/maps/map.info and ./srv/maps/map.terrain.
        String worldInfoOutput = S.directoryInternal + "maps/" + world.name + ".info";
        WorldInfoDao worldInfoDao = new WorldInfoDao(Ge.files.internal(worldInfoOutput));
        worldInfoDao.add(world);
        worldInfoDao.save();
        worldInfoDao.close();

        String terrainOutput = S.directoryInternal + "maps/" + world.name + ".terrain";
        TerrainDao terrainDao = new TerrainDao(Ge.files.internal(terrainOutput));
        // Chunks are added with x in the outer loop and y in the inner one: (0,0), (0,1), then
        // onwards through each column.
        for (int cx = 0; cx < world.chunks; cx++) {
            for (int cy = 0; cy < world.chunks; cy++) {
                terrainDao.add(world.terrain[cy][cx]);
            }
        }
        terrainDao.save();
        terrainDao.close();

        Ge.log.v("World saved: " + terrainOutput);
    }

    /**
     * Example: 0x00336699 gives red 0x99, green 0x66 and blue 0x33, so the result is "#996633".
     */
    protected String toHexRGB(int colorABGR) {
        int blue = (colorABGR >> 16) & 0xFF;
        int green = (colorABGR >> 8) & 0xFF;
        int red = colorABGR & 0xFF;
        String sred = pad(Integer.toHexString(red));
        String sgreen = pad(Integer.toHexString(green));
        String sblue = pad(Integer.toHexString(blue));

        return "#" + sred + sgreen + sblue;
    }

    /**
     * Example: 0xFF996633 gives red 0x99, green 0x66 and blue 0x33, so the result is "#996633",
     * the same as the DNA example above.
     */
    protected String toHexBGR(int colorARGB) {
        int red = (colorARGB >> 16) & 0xFF;
        int green = (colorARGB >> 8) & 0xFF;
        int blue = colorARGB & 0xFF;
        String sred = pad(Integer.toHexString(red));
        String sgreen = pad(Integer.toHexString(green));
        String sblue = pad(Integer.toHexString(blue));

        return "#" + sred + sgreen + sblue;
    }

    /**
     * A single hex digit gets a leading zero so every component is two characters, so "a" becomes
     * "0a".
     */
    private static final String pad(String s) {
        return s.length() == 1 ? "0" + s : s;
    }

}
