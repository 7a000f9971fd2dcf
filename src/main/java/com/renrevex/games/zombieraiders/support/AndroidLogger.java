/*
 * Implements the engine's Log interface by forwarding each message to Android's system log under
 * the shared Ge.TAG tag, with no extra buffering or formatting.
 */
package com.renrevex.games.zombieraiders.support;

import com.renrevex.ge.Ge;
import com.renrevex.ge.utils.Log;

public class AndroidLogger implements Log {

	@Override
	public void i(String msg) {
		android.util.Log.i(Ge.TAG, msg);
	}

	@Override
	public void v(String msg) {
		android.util.Log.v(Ge.TAG, msg);
	}

	@Override
	public void s(String statusMsg) {
		// Status messages have no level of their own here and go out at verbose level, the same as
		// v().
		android.util.Log.v(Ge.TAG, statusMsg);

	}

	@Override
	public void e(String msg) {
		android.util.Log.e(Ge.TAG, msg);
	}

	@Override
	public void e(String msg, Throwable e) {
		android.util.Log.e(Ge.TAG, msg, e);
	}

	
}
