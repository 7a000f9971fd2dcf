/*
 * Compiles a folder of XML dna sources with DnaCompiler.compileIfNeeded, then loads the output
 * through DnaMap with Ge.files on the plain file system. The first test checks fields, recipes,
 * extract surfaces and a reference to a dna from a later file, that a non-XML file adds nothing,
 * and that DnaMap.put replaces an entry by id. The second checks that one failing source leaves no
 * dna.dat.
 */
package com.pridanix.api.dna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridanix.DnaMap;
import com.pridanix.types.Action;
import com.pridanix.types.Surface;
import com.renrevex.ge.Ge;
import com.renrevex.ge.files.File;
import com.renrevex.ge.files.Files;
import com.renrevex.ge.files.StandardFile;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DnaCompilerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(Path dir, String name, String xml) throws Exception {
		java.nio.file.Files.write(dir.resolve(name), xml.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void compiledSourcesAreReadBackByDnaMap() throws Exception {
		Path src = folder.newFolder("dna").toPath();
		java.nio.file.Files.createDirectories(src.resolve("items"));
		// Sand's surface is what the Axe's extract element is matched against below.
		write(src, "sand.xml", "<terrain id=\"2\" name=\"Sand\" terrainLevel=\"3\" color=\"#E0C080FF\"><surface>sand</surface></terrain>");
		// refers to Stick, which is compiled from a later file
		write(src.resolve("items"), "axe.xml", "<item id=\"200\" name=\"Axe\"><actions>pick</actions><equip>RightHand</equip>"
				+ "<recipe>2 Stick</recipe><extract from=\"sand soil\">Stick</extract></item>");
		write(src.resolve("items"), "stick.xml", "<item id=\"201\" name=\"Stick\"><actions>pick consume</actions><range>4</range></item>");
		write(src, "readme.txt", "not a dna");
		String out = folder.getRoot().getPath() + "/";

		DnaCompiler.compileIfNeeded(src.toFile(), out);

		// DnaMap reads through Ge.files, so internal and external both resolve to plain paths and
		// the compiled output in the temporary folder is found.
		Ge.files = new Files() {
			@Override
			public File internal(String filename) {
				return new StandardFile(new java.io.File(filename));
			}

			@Override
			public File external(String filename) {
				return internal(filename);
			}
		};
		DnaMap.init(true, out);

		Dna axe = DnaMap.get("axe");
		Dna stick = DnaMap.get(201);
		// The equip name RightHand compiles to the value 16.
		assertEquals(16, axe.equip);
		assertEquals(stick.id, axe.extract.dna);
		assertTrue(Surface.match(axe.extract.surfaces, DnaMap.get("Sand").surface));
		// Ingredients are stored as count then dna id, so "2 Stick" becomes 2 followed by 201.
		assertEquals(2, axe.recipes[0].ingredients[0]);
		assertEquals(201, axe.recipes[0].ingredients[1]);
		assertTrue(DnaMap.getRecipes().contains(axe));
		assertTrue(Action.match(stick.actions, Action.CONSUME));
		assertFalse(Action.match(axe.actions, Action.CONSUME));
		assertEquals(4, stick.range);
		assertEquals(3, DnaMap.get("Sand").terrainLevel);
		// Three dnas from three XML files; readme.txt contributed none.
		assertEquals(3, DnaMap.listAll().size());

		// a server's Axe, renamed and without recipes, replaces the loaded one
		Dna hatchet = new Dna();
		hatchet.id = axe.id;
		hatchet.name = "Hatchet";
		// put keys the replacement by id, so the name Axe disappears and the total stays at 3.
		DnaMap.put(hatchet);
		assertFalse(DnaMap.contains("Axe"));
		assertFalse(DnaMap.getRecipes().contains(hatchet));
		assertEquals(3, DnaMap.listAll().size());
	}

	@Test
	public void aFileThatFailsLeavesNoOutput() throws Exception {
		Path src = folder.newFolder("dna").toPath();
		write(src, "stick.xml", "<item id=\"201\" name=\"Stick\"/>");
		// Rock has no id, which makes its compilation fail.
		write(src, "rock.xml", "<item name=\"Rock\"/>");

		DnaCompiler.compileIfNeeded(src.toFile(), folder.getRoot().getPath() + "/");

		// Although stick.xml is valid, the failure of rock.xml means no dna.dat is written at all.
		assertFalse(new java.io.File(folder.getRoot(), "dna.dat").exists());
	}
}
