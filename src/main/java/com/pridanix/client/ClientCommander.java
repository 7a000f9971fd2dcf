/*
 * Registers the client's console commands, mapping the names help and join to their command
 * objects in this Commander.
 */
package com.pridanix.client;

import com.renrevex.ge.command.Commander;
import com.pridanix.client.command.HelpCommand;
import com.pridanix.client.command.JoinCommand;

public class ClientCommander extends Commander {
	public ClientCommander() {
		addCommand("help", new HelpCommand());
		addCommand("join", new JoinCommand());
	}
}
