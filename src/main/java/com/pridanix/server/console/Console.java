/*
 * Runs the server's interactive console: it installs a ConsoleLog as the shared Ge.log, then reads
 * lines from standard input and hands each one to Ge.commander while Ge.running stays true.
 * Command errors are logged and the loop goes on. End of input returns at once, without printing
 * the exit lines.
 */
package com.pridanix.server.console;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.CommandException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Console {
	
	public static void init(boolean verbose) {
		BufferedReader reader;
		String in;
		Ge.log = new ConsoleLog(verbose);
		Ge.log.s("Type 'help' for the command list");
		reader = new BufferedReader(new InputStreamReader(System.in));
		
		while (Ge.running) {
			try {
                in = reader.readLine();
				if (in == null) {
					// end of input: no more commands, a started game and server keep running
					return;
				}
				Ge.commander.execute(in);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (CommandException e) {
				Ge.log.s(e.getMessage());
				if (e.getCause() != null) {
					e.getCause().printStackTrace();
				}
			}
		}
		
		// Reached only after Ge.running turns false, not on end of input.
		System.out.println();
		System.out.println("Exited");
	}

}
