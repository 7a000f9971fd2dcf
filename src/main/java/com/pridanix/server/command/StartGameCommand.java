/*
 * Console command that starts the game thread on a named world, or on "world" when no argument is
 * given, and then starts session discovery for that same world name.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;

public class StartGameCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] request) {
		String world = "world";
		if(request.length>1) {
			world = getString(request, 1);
		}

		Ge.log.s("Starting game: "+world);
		S.startGameThread(world);
		S.sessions.startDiscovery(world);
	}

	@Override
	public String getParamsHelp() {
		return "[world-name]";
	}

	@Override
	public String getUsageHelp() {
		return "Loads (or generates) the world and starts the game. Default world (world)";
	}
}
