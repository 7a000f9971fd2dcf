/*
 * Loads a text resource relative to the given class's package and returns it decoded as UTF-8,
 * turning both a missing resource and a read failure into a GdxRuntimeException.
 */
package com.pridanix.client.util;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads shader source stored on the classpath beside the given class.
 */
public class ShaderReader {

	public static String read(Class<?> type, String name) {
		InputStream in = type.getResourceAsStream(name);
		if (in == null) {
			throw new GdxRuntimeException("Shader not found: " + name);
		}
		try {
			return new String(StreamUtils.copyStreamToByteArray(in), "UTF-8");
		} catch (IOException e) {
			throw new GdxRuntimeException("Unable to read shader: " + name, e);
		} finally {
			// The stream is closed in every case, including after a read failure.
			StreamUtils.closeQuietly(in);
		}
	}
}
