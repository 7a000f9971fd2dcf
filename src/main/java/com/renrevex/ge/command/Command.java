/*
 * Base for commands that receive their arguments as a string array and read them by index.
 */
package com.renrevex.ge.command;

public abstract class Command {

	protected String getString(String[] request, int index) {
		return request[index];
	}

	protected int getInt(String[] request, int index) {
		// Throws NumberFormatException for non-numeric text and ArrayIndexOutOfBoundsException for
		// a missing index.
		return Integer.parseInt(request[index]);
	}

	protected float getFloat(String[] request, int index) {
		return Float.parseFloat(request[index]);
	}

	protected abstract void execute(String[] request) throws CommandException;

}
