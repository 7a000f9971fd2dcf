/*
 * Console command that logs JVM heap figures in kilobytes. When the only argument is "gc", it
 * first requests a garbage collection.
 */
package com.pridanix.server.command;

import com.renrevex.ge.Ge;
import com.renrevex.ge.command.Command;
import com.renrevex.ge.command.CommandHelper;

import java.text.NumberFormat;

public class MemCommand extends Command implements CommandHelper {
	@Override
	public void execute(String[] request) {
		// Any other argument, or more than one, skips the gc request but still prints the stats.
		if(request.length==2) {
			if("gc".equals(getString(request, 1))) {
				Ge.log.s("Garbage Collection called");
				System.gc();
			}
		}

		Runtime runtime = Runtime.getRuntime();
		NumberFormat format = NumberFormat.getInstance();
		long maxMemory = runtime.maxMemory();
		long allocatedMemory = runtime.totalMemory();
		long freeMemory = runtime.freeMemory();

		Ge.log.s("Free memory: " + format.format(freeMemory / 1024));
		Ge.log.s("Allocated memory: " + format.format(allocatedMemory / 1024));
		Ge.log.s("Max memory: " + format.format(maxMemory / 1024));
		// Free heap plus the part not yet allocated below the max: with max 1000 MB, allocated 400
		// MB and free 100 MB, this gives 100 + (1000 - 400) = 700 MB.
		Ge.log.s("Total free memory: " + format.format((freeMemory + (maxMemory - allocatedMemory)) / 1024));
		}
	
	@Override
	public String getParamsHelp() {
		return "[gc]";
	}

	@Override
	public String getUsageHelp() {
		return "Show memory stats, do garbage collections if 'gc'";
	}
}
