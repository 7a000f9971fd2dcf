/*
 * Runs MapTool in a separate JVM, first on one image and then on a whole maps folder. It then
 * checks that the terrain templates written match the shipped map1.terrain. The working root is a
 * temporary copy of srv/dna plus two images. One is an exact copy of map1.bmp. The other is a
 * variant whose top-left pixel has a colour that is not a terrain, and it must still give the same
 * terrain.
 */
package com.pridanix.server.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapToolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void imageBecomesMapTemplate() throws Exception {
		Path dir = folder.getRoot().toPath();
		// Copies the srv/dna tree into the temporary root, creating parent directories first so
		// that each Files.copy has a target folder.
		try (Stream<Path> files = Files.walk(Paths.get("srv/dna"))) {
			for (Path path : (Iterable<Path>) files::iterator) {
				Path target = dir.resolve(path.toString());
				Files.createDirectories(target.getParent());
				if (!Files.isDirectory(path)) {
					Files.copy(path, target);
				}
			}
		}
		Files.createDirectories(dir.resolve("srv/maps"));
		Files.copy(Paths.get("srv/maps/map1.bmp"), dir.resolve("srv/maps/island.bmp"));
		// the same image whose first pixel (water) has a colour of no terrain
		BufferedImage map1 = ImageIO.read(new File("srv/maps/map1.bmp"));
		// Drawing map1 into a TYPE_INT_RGB image gives a writable RGB copy whose pixel can then be
		// set directly.
		BufferedImage cove = new BufferedImage(map1.getWidth(), map1.getHeight(), BufferedImage.TYPE_INT_RGB);
		cove.getGraphics().drawImage(map1, 0, 0, null);
		cove.setRGB(0, 0, 0xff00ff);
		ImageIO.write(cove, "bmp", dir.resolve("srv/maps/cove.bmp").toFile());

		// The second input is the folder, so cove.bmp is only converted by that run.
		for (String input : new String[] {"srv/maps/island.bmp", "srv/maps"}) {
			// Starts the tool with the current JVM and class path inside the temporary root, so
			// its relative srv/ paths resolve there. Output goes to out.txt so that the child
			// never blocks on an unread pipe.
			Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), MapTool.class.getName(), input)
					.directory(dir.toFile()).redirectErrorStream(true).redirectOutput(new File(dir.toFile(), "out.txt")).start();
			// Fails instead of hanging if the tool runs longer than 20 seconds.
			assertTrue(process.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		}

		// the shipped map1 template was made from the same image
		assertArrayEquals(Files.readAllBytes(Paths.get("srv/maps/map1.terrain")), Files.readAllBytes(dir.resolve("srv/maps/island.terrain")));
		assertArrayEquals(Files.readAllBytes(Paths.get("srv/maps/map1.terrain")), Files.readAllBytes(dir.resolve("srv/maps/cove.terrain")));
		byte[] info = Files.readAllBytes(dir.resolve("srv/maps/island.info"));
		// The last four bytes of the .info file are read big-endian, the ByteBuffer default, and
		// must hold 128 for this image.
		assertEquals(128, ByteBuffer.wrap(info, info.length - 4, 4).getInt());
	}
}
