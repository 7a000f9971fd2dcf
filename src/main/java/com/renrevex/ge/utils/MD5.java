/*
 * Static helper that hashes text with MD5 and formats the digest as hex.
 */
package com.renrevex.ge.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	private MD5() {
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of text. */
	public static String digest(String text) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder result = new StringBuilder();
			for (byte b : hash) {
				// %02x pads each byte to two digits, e.g. 10 gives "0a", so the result is 32
				// characters.
				result.append(String.format("%02x", b));
			}
			return result.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
