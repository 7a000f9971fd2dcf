/*
 * Checks that Commander splits a command line on spaces and passes the whole array, command name
 * first, to the registered command, and that an unknown name throws a CommandException whose
 * message names it.
 */
package com.renrevex.ge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandException;
import com.renrevex.ge.command.Commander;

import org.junit.Test;

public class CommanderTest {

	@Test
	public void runsACommandLineAndRefusesAnUnknownCommand() throws CommandException {
		// A one-slot array, so that the anonymous command can store the request it receives.
		final String[][] received = new String[1][];
		Commander commander = new Commander();
		commander.addCommand("start", new Command() {
			@Override
			protected void execute(String[] request) {
				received[0] = request;
			}
		});

		commander.execute("start map1 9091");
		assertArrayEquals(new String[] { "start", "map1", "9091" }, received[0]);

		try {
			commander.execute("launch map1");
			fail("unknown command accepted");
		} catch (CommandException e) {
			assertTrue(e.getMessage().contains("launch"));
		}
	}
}
