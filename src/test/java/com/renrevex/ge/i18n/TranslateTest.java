/*
 * Checks that Translate keeps only keys carrying the chosen language's suffix, and returns a
 * bracketed key when it has no translation.
 */
package com.renrevex.ge.i18n;

import static org.junit.Assert.assertEquals;

import com.renrevex.ge.files.StandardFile;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TranslateTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void onlyKeysOfTheLanguageAreTaken() throws Exception {
		java.io.File file = folder.newFile("translation.properties");
		java.nio.file.Files.write(file.toPath(), ("menu.end.en = The end\n"
				+ "menu.end.es = El fin\n").getBytes(StandardCharsets.UTF_8));
		// Uses the English locale with en and es as languages; the asserts show keys stored with
		// the .en suffix removed.
		Translate translate = new Translate(Locale.ENGLISH, "en", "es");

		translate.loadFromFile(new StandardFile(file));

		assertEquals("The end", translate.get("menu.end"));
		// menu has no entry, so the key comes back in brackets.
		assertEquals("[menu]", translate.get("menu"));
	}
}
