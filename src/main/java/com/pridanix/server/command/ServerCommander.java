/*
 * Command registry for the server console. The constructor maps each console keyword to one
 * command instance, grouped as system, network, game and debug commands. A command can be reached
 * only under the keyword given here, so renaming a keyword changes what users must type.
 */
package com.pridanix.server.command;

import com.renrevex.ge.command.Commander;

public class ServerCommander extends Commander {
	public ServerCommander() {
		// System
		addCommand("help", new HelpCommand());
		// "start" also launches the server before the game, while "start-game" starts only the
		// game.
		addCommand("start", new StartCommand());
		addCommand("stop", new StopCommand());
		addCommand("build", new BuildCommand());
		addCommand("start-game", new StartGameCommand());
		addCommand("stop-game", new StopGameCommand());
		addCommand("exit", new ExitCommand());
		
		// Network
		addCommand("listen", new ListenCommand());
		addCommand("stop-server", new StopServerCommand());
		addCommand("user-add", new UserAddCommand());
		addCommand("user-list", new UserListCommand());
		addCommand("user-role", new UserRoleCommand());
		addCommand("user-password", new UserPasswordCommand());
		addCommand("user-creation", new UserCreationCommand());
				
		// Game
		addCommand("ts", new TimeScaleCommand());
		addCommand("mk", new SpawnCommand());
		addCommand("dnas", new ListDnaCommand());
		addCommand("s", new StatsCommand());
		addCommand("wave", new WaveCommand());
		
		// Debug
		addCommand("monitor", new MonitorCommand());
		addCommand("mem", new MemCommand());
	}
	
}
