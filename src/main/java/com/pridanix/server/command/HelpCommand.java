/*
 * Console command that prints the registered command list through the shared commander. It takes
 * no parameters.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;

public class HelpCommand extends Command implements CommandHelper {
	@Override  
	public String getParamsHelp() {
		return "";
	}

	@Override  
	public String getUsageHelp() {
		return "Show command list";
	}

	@Override
	public void execute(String[] request) {
		Ge.commander.listCommands();
	}
}
