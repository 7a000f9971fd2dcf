/*
 * Console command that sets how often server stats are written: "off" sets the interval to 0, a
 * number sets it in seconds, and no argument uses 60.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;
import com.pridanix.server.stats.ServerStats;

public class StatsCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		if(request.length>1 && "off".equals(getString(request, 1))) {
			S.statsInterval = 0;
			Ge.log.s("Stats off");
		}
		else {
			float seconds = 60;
			if(request.length>1) {
				seconds = getFloat(request, 1);
			}
			// ServerStats is created only on first use and kept afterwards, so turning stats off
			// and on again keeps the same collector.
			if(S.stats==null) {
				S.stats = new ServerStats();
			}
			S.statsInterval = seconds;
			Ge.log.s("Writing stats to "+S.directoryStats+"stats/ every "+seconds+"s");
		}
	}

	@Override
	public String getParamsHelp() {
		return "[seconds|off]";
	}

	@Override
	public String getUsageHelp() {
		return "Write server stats pages every [seconds] (default 60)";
	}
}
