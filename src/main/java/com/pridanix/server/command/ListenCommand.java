/*
 * Starts the server on the port given as the first argument, or Constants.DEFAULT_PORT when none
 * is given, passing true where StartCommand passes false.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;
import com.pridanix.server.S;
import com.pridanix.types.Constants;

public class ListenCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		int port = Constants.DEFAULT_PORT;
		if(request.length>1) {
			port = getInt(request, 1);
		}
		
		Ge.log.s("Starting server at port "+port);
		S.startServer(port,true);
	}
	
	@Override  
	public String getParamsHelp() {
		return "[port]";
	}

	@Override  
	public String getUsageHelp() {
		return "Starts the server, default port (9091)";
	}
}
