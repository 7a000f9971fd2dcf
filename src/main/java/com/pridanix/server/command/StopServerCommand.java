/*
 * Stops the server and leaves the game running. When a game exists, the stop is queued on its
 * runQueue so it runs on the game thread; otherwise it runs at once on the calling thread.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;

public class StopServerCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] request) {
		Ge.log.s("Stopping server");
		if(S.game!=null) {
			// the game thread renders the server, so it also stops it
			S.game.runQueue.add(new Runnable() {
				@Override
				public void run() {
					S.stopServer();
				}
			});
		}
		else {
			S.stopServer();
		}
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Disconnects all players and stops the server";
	}
}
