/*
 * Holds engine-wide static services: log, file access, command handler, translations and a running
 * flag. The translate helpers call the Translate instance directly, so it must be assigned before
 * any of them is used or a NullPointerException follows.
 */
package com.renrevex.ge;

import com.renrevex.ge.command.Commander;
import com.renrevex.ge.files.Files;
import com.renrevex.ge.i18n.Translate;
import com.renrevex.ge.utils.DefaultLog;
import com.renrevex.ge.utils.Log;

public class Ge {

	public static String TAG = "GE";
	public static Commander commander;
	public static Translate translate;
	public static boolean running = true;
	/**
	 * Starts as a default logger so logging works before a platform logger is installed.
	 */
	public static Log log = new DefaultLog();
	public static Files files;

	private Ge() {
	};

	public static String translate(String tag) {
		return translate.get(tag);
	}

	public static String translateFormat(String tag, Object... params) {
		return translate.format(tag, params);
	}

	public static String translate(String tag, String defaultValue) {
		return translate.get(tag, defaultValue);
	}

}
