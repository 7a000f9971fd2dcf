package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;

public class StopCommand extends Command implements CommandHelper {

	@Override
	public void execute(String[] request) {
		Ge.log.s("Stopping server and game");
		S.sessions.stopDiscovery();
		Runnable stop = new Runnable() {
			@Override
			public void run() {
				S.stopServer();
				S.stopGameThread();
			}
		};
		if(S.game!=null) {
			// run on the game thread, which renders the server and saves the world when it stops
			S.game.runQueue.add(stop);
		}
		else {
			stop.run();
		}
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops server and game, saving the world";
	}
}
