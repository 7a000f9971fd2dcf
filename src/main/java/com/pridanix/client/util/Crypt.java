/*
 * Encrypts strings with AES under a key built from a constant string, and converts between bytes
 * and lowercase hex so results can be kept as text. Callers pass encrypt's bytes through
 * bytesToHex before storing them, and hand that hex string to decrypt to get the UTF-8 bytes back.
 */
package com.pridanix.client.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric storage encoding (AES) for values kept in the settings preferences. The encrypted
 * bytes are stored as a hex string, which decrypt reads back.
 */
public class Crypt {

	private static final String ALGORITHM = "AES";
	private static final byte[] KEY = "settings.ranking".getBytes();

	private final SecretKeySpec key = new SecretKeySpec(KEY, ALGORITHM);

	public byte[] encrypt(String text) throws Exception {
		// Only the algorithm name is given, so mode and padding are the provider's defaults;
		// decrypt uses the same name so it reads back what encrypt wrote.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}

	public byte[] decrypt(String hex) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(hexToBytes(hex));
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// Masking with 0xf drops the sign extension of negative bytes, so byte -85 (0xab)
			// gives the digits a then b.
			sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16));
			sb.append(Character.forDigit(data[i] & 0xf, 16));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String hex) {
		// Two hex digits make one byte; an odd trailing digit is ignored, and a non-hex pair
		// throws NumberFormatException.
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
