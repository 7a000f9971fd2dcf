/*
 * Stops discovery and then the game thread, both from the calling thread; unlike StopCommand, it
 * neither queues work onto the game thread nor stops the server.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;

public class StopGameCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] request) {
		Ge.log.s("Stopping game");
		S.sessions.stopDiscovery();
		S.stopGameThread();
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops the game and saves the world";
	}
}
