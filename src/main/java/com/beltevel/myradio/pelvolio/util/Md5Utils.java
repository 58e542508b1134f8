/*
 * Computes MD5 hex strings, for text by delegating to HashUtils.hash and for files by streaming
 * their bytes through a digest. Both share HashUtils.toHex, so they give the same 32-character
 * lower-case form.
 */
package com.beltevel.myradio.pelvolio.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Md5Utils {
	private static final Logger logger = LoggerFactory.getLogger(Md5Utils.class);

	public static String getMd5(String text) {
		return HashUtils.hash(text);
	}

	/**
	 * The hex MD5 of a file's bytes; "" when the file can't be read, never null.
	 */
	public static String getFileMd5(String path) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			// Reading in 8 KB chunks keeps memory use fixed whatever the file size; only the len
			// bytes each read returned go into the digest.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return HashUtils.toHex(digest.digest());
		} catch (IOException e) {
			logger.warn("md5 of {} failed", path, e);
			return "";
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
