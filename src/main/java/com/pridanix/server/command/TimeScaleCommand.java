/*
 * Prints the world's time scale, first setting it from the first argument when one is given; when
 * no world is loaded it only logs a hint.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;

public class TimeScaleCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		if(S.world==null) {
			Ge.log.s("Start game before calling this");
		}
		else {
			if(request.length>1) {
				S.world.timeScale = getFloat(request, 1);
			}
			// Logged after any change, so the output confirms the new setting.
			Ge.log.s("Time scale: "+S.world.timeScale);
		}
	}

	@Override
	public String getParamsHelp() {
		return "[scale]";
	}

	@Override
	public String getUsageHelp() {
		return "Show or set the world time scale (1 = normal)";
	}
}
