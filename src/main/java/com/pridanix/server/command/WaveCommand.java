/*
 * Console command that logs the wave state, or, given a seconds argument, resets the countdown of
 * a wave still waiting to start. The write to waveState is queued on S.game.runQueue instead of
 * being made at once.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.api.world.WorldState;
import com.pridanix.server.S;

public class WaveCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		// Both the game and its world must exist; otherwise only a message is logged.
		if(S.game==null || S.world==null) {
			Ge.log.s("Start game before calling this");
			return;
		}
		final WorldState state = S.world.worldState;
		if(request.length>1) {
			// request[0] is the command name, so the number is the second word.
			final float seconds = getFloat(request, 1);
			S.game.runQueue.add(new Runnable() {
				@Override
				public void run() {
					// The check runs when the queued job runs, so a wave that has meanwhile
					// started (waveState 0) or ended (-1) is left unchanged.
					if(S.logic.waves!=null && S.logic.waves.wave!=null && state.waveState>0) {
						state.waveState = seconds;
						Ge.log.s("Wave "+state.wave+" starts in "+seconds+"s");
					}
					else {
						Ge.log.s("No wave is waiting to start");
					}
				}
			});
		}
		else {
			// Above 0 is the countdown, exactly 0 a running wave, below 0 no wave; e.g. 12.7
			// prints "starts in 12s".
			String status = state.waveState>0 ? "starts in "+(int)state.waveState+"s" : state.waveState==0 ? "running" : "idle";
			Ge.log.s("Wave "+state.wave+" of "+state.waveCount+": "+status
					+(S.logic.waves!=null ? " (interval "+S.logic.waves.interval+"s)" : ""));
		}
	}

	@Override
	public String getParamsHelp() {
		return "[seconds]";
	}

	@Override
	public String getUsageHelp() {
		return "Show the wave state, or set the seconds until the waiting wave starts";
	}
}
