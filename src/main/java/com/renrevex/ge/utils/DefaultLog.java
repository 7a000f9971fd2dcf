package com.renrevex.ge.utils;

/** Writes to the standard streams until a platform logger replaces it. */
public class DefaultLog implements Log {

	@Override
	public void i(String msg) {
		System.out.println("[I] " + msg);
	}

	@Override
	public void v(String msg) {
		System.out.println("[V] " + msg);
	}

	@Override
	public void s(String statusMsg) {
		System.out.println(statusMsg);
	}

	@Override
	public void e(String msg) {
		System.err.println("[E] " + msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		System.err.println("[E] " + msg);
		e.printStackTrace();
	}
}
