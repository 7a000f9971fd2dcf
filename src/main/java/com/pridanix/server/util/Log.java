package com.pridanix.server.util;

import com.renrevex.ge.Ge;
import com.pridanix.server.entity.Entity;

/**
 * Task and dispatcher messages, prefixed with the reporting class and the acting entity (which
 * may be null).
 */
public class Log {

	private Log() {
	}

	public static void notFound(Class<?> source, Entity actor, int id) {
		Ge.log.e(source.getSimpleName() + ": " + actor + " entity not found: " + id);
	}

	public static void e(Class<?> source, Entity actor, String message) {
		Ge.log.e(source.getSimpleName() + ": " + actor + " " + message);
	}

	public static void e(Class<?> source, Entity actor, String message, Entity target) {
		Ge.log.e(source.getSimpleName() + ": " + actor + " " + message + " " + target);
	}
}
