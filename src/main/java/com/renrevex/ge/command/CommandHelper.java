package com.renrevex.ge.command;

/** A command that describes itself for the help list. */
public interface CommandHelper {

	String getParamsHelp();

	String getUsageHelp();
}
