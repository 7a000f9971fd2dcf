package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;

public class ExitCommand extends Command implements CommandHelper {
	private final StopCommand stop = new StopCommand();

	@Override
	public void execute(String[] request) {
		stop.execute(request);
		// the console loop ends; the process ends once the game thread has saved the world
		Ge.running = false;
	}

	@Override
	public String getParamsHelp() {
		return "";
	}

	@Override
	public String getUsageHelp() {
		return "Stops server and game, saves the world and exits";
	}
}
