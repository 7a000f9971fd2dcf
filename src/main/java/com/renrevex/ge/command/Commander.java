/*
 * Commands are kept in a TreeMap, so listCommands prints them in name order. execute turns an
 * unknown name, or any runtime exception thrown by a command, into a CommandException.
 */
package com.renrevex.ge.command;

import com.renrevex.ge.Ge;

import java.util.Map;
import java.util.TreeMap;

/** Runs command lines by name: the first word is the command, the whole split line its request. */
public class Commander {

	private final Map<String, Command> commands = new TreeMap<String, Command>();

	public void addCommand(String name, Command command) {
		// Adding a second command under the same name replaces the first.
		commands.put(name, command);
	}

	public void execute(String commandLine) throws CommandException {
		if (commandLine == null || commandLine.trim().isEmpty()) {
			return;
		}
		// Splitting on " +" collapses repeated spaces, e.g. "wave   30" gives ["wave", "30"].
		String[] request = commandLine.trim().split(" +");
		Command command = commands.get(request[0]);
		if (command == null) {
			throw new CommandException("Unknown command: " + request[0]);
		}
		try {
			command.execute(request);
		} catch (RuntimeException e) {
			throw new CommandException("Wrong parameters for " + request[0], e);
		}
	}

	public void listCommands() {
		for (Map.Entry<String, Command> entry : commands.entrySet()) {
			if (entry.getValue() instanceof CommandHelper) {
				CommandHelper helper = (CommandHelper) entry.getValue();
				Ge.log.s(entry.getKey() + " " + helper.getParamsHelp() + " - " + helper.getUsageHelp());
			} else {
				Ge.log.s(entry.getKey());
			}
		}
	}
}
