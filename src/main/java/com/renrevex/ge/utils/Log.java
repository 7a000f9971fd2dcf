package com.renrevex.ge.utils;

/** Engine log: info, verbose, status, error. */
public interface Log {

	void i(String msg);

	void v(String msg);

	void s(String statusMsg);

	void e(String msg);

	void e(String msg, Throwable e);
}
