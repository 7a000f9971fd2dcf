/*
 * Starts the server, then hands the whole request to a StartGameCommand, so one command starts
 * both.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;
import com.pridanix.types.Constants;

public class StartCommand extends Command implements CommandHelper {
	StartGameCommand startGame = new StartGameCommand();
	
	@Override
	public void execute(String[] request) {
		int port = Constants.DEFAULT_PORT;
		// The port sits at index 2 because index 1 holds the world name, so "start mine 9000" uses
		// port 9000.
		if(request.length>2) {
			port = getInt(request, 2);
		}

		Ge.log.s("Starting server at port "+port);
		// The server starts before the game, with false where ListenCommand passes true.
		S.startServer(port,false);
		startGame.execute(request);
	}

	@Override  
	public String getParamsHelp() {
		return "[world-name] [port]";
	}

	@Override  
	public String getUsageHelp() {
		return "Starts game and server. Default world (world) port (9091)";
	}
}
