/*
 * Writes tagged log lines to standard output, and runs a background thread that prints a fresh ">
 * " prompt after output has been written. The constructor records the creating thread's id and
 * starts that thread, which checks every 500 ms while Ge.running holds.
 */
package com.pridanix.server.console;

import com.renrevex.ge.Ge;
import com.renrevex.ge.utils.Log;

public class ConsoleLog implements Log {

	private final boolean verbose;
	private final long threadId;
	
	public ConsoleLog(boolean verbose) {
		this.verbose = verbose;
		threadId = Thread.currentThread().getId();
		new Thread() {
			public void run() {
				while (Ge.running) {
					if (showInputLine) {
						showInputLine = false;
						System.out.println();
						System.out.print("> ");
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// Ignore
					}
				}
			}
		}.start();
	}
	
	/**
	 * Each println sets this flag and the prompt thread clears it, so one prompt follows a burst
	 * of lines rather than each line.
	 */
	boolean showInputLine;
	
	private void println(String msg) {
		if (Thread.currentThread().getId() == threadId) {
			System.out.println(msg);
		} else {
			System.out.println(msg);
		}
		showInputLine = true;
	}
	
	@Override
	public void i(String msg) {
		println("[I]: "+msg);
	}

	@Override
	public void v(String msg) {
		// Verbose messages are dropped unless the constructor was given verbose = true.
		if (verbose) {
			println("[V]: "+msg);
		}
	}

	@Override
	public void s(String statusMsg) {
		println(statusMsg);
	}
	
	@Override
	public void e(String msg) {
		println("[E]:"+msg);
	}
	
	@Override
	public void e(String msg, Throwable e) {
		println("[E]:"+msg+" ("+e.getClass()+" "+e.getMessage()+")");
	}
	
}
