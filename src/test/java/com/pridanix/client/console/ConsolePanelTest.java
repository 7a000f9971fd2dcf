/*
 * Plays a debug new game, opens the console with Tab, runs help and mk, and closes it again. The
 * panel counts as shown while a ConsolePanel is a top-level actor of the current stage.
 */
package com.pridanix.client.console;

import static com.pridanix.client.ClientTestSupport.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pridanix.client.C;

import org.junit.Test;

public class ConsolePanelTest {

	static boolean shown() {
		for (Actor actor : stage().getActors()) {
			if (actor instanceof ConsolePanel) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void tabOpensTheDebugConsoleWhichRunsHelpAndMk() throws Exception {
		newGame(true, "console");
		key(Keys.TAB);
		assertTrue(shown());
		type("help\n");
		String log = C.console.log.toString();
		assertTrue(log, log.contains("help  - Show command list") && log.contains("join [host]") && log.contains("mk [dna]"));
		type("mk Stick\n");
		// The log line is awaited over rendered frames, for up to 10 seconds, rather than checked
		// right after the Enter key.
		until(() -> C.console.log.toString().contains("Created Stick @"), 10);
		key(Keys.TAB);
		assertFalse(shown());
	}
}
