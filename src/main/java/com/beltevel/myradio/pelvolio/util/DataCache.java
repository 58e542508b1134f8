/*
 * Stores response strings on disk, one file per URL in the data folder of the cache directory,
 * named by HashUtils.hash of the URL, so any URL maps to a 32-character name. get and put are
 * synchronized on the single instance, so within the process a read never interleaves with a
 * write. A failed read counts as a miss, and a failed write is skipped; both are logged.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server answers kept per URL as files in the cache dir, named by the URL's hash.
 */
public class DataCache {
	private static final Logger logger = LoggerFactory.getLogger(DataCache.class);

	private static DataCache instance;
	private File dir;

	private DataCache(Context context) {
		dir = new File(context.getCacheDir(), "data");
		dir.mkdirs();
	}

	public static synchronized DataCache getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the long-lived singleton from holding on to an
			// activity.
			instance = new DataCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The stored answer for url, or null when there is none.
	 */
	public synchronized String get(String url) {
		File file = new File(dir, HashUtils.hash(url));
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int len;
			// read may return fewer bytes than asked, so off advances until the buffer is full or
			// the stream ends early; only the off bytes actually read are decoded.
			while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
				off += len;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			logger.warn("read cache of {} failed", url, e);
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized void put(String url, String body) {
		OutputStream out = null;
		try {
			// FileOutputStream truncates the file, so put replaces any earlier answer for the same
			// URL.
			out = new FileOutputStream(new File(dir, HashUtils.hash(url)));
			out.write(body.getBytes("UTF-8"));
		} catch (IOException e) {
			logger.warn("write cache of {} failed", url, e);
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
