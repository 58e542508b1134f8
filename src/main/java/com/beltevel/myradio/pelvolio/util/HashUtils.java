/*
 * Turns text into a fixed-length key: the 16-byte MD5 digest of its UTF-8 bytes, written as 32
 * lower-case hex characters.
 */
package com.beltevel.myradio.pelvolio.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/**
	 * The lower-case hex MD5 of the UTF-8 bytes of text; null text hashes as "".
	 */
	public static String hash(String text) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest((text == null ? "" : text).getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two digits, high nibble first. The 0xf mask undoes sign extension,
			// so the byte -93 (0xA3) gives (b >> 4) & 0xf = 10 and b & 0xf = 3, written "a3".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
