/*
 * Console command that, depending on its first argument, turns data-usage monitoring on the
 * running server on or off, or displays its stats.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;

public class MonitorCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		if(S.server==null) {
			Ge.log.s("Server not intialized");
		}
		else {
			// An unrecognized argument fails all three checks and does nothing; without a server,
			// only a message is logged.
			if("on".equals(getString(request, 1))) {
				S.server.setMonitoring(true);
			}
			else
			if("off".equals(getString(request, 1))) {
				S.server.setMonitoring(false);
			}
			else
			if("stats".equals(getString(request, 1))) {
				S.server.displayStats();
			}
		}
	}

	@Override  
	public String getParamsHelp() {
		return "on|off|stats";
	}

	@Override  
	public String getUsageHelp() {
		return "Monitor server data usage";
	}
}
