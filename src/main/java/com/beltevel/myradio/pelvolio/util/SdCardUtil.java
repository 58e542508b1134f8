/*
 * Static checks on external storage through Environment and StatFs. Storage counts as available
 * only when its state equals MEDIA_MOUNTED, and free space is the block size times the number of
 * available blocks. No state is kept, and every availability check also logs the current state and
 * path.
 */
package com.beltevel.myradio.pelvolio.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdCardUtil {
	private static final Logger logger = LoggerFactory.getLogger(SdCardUtil.class);
	private static SdCardUtil instance = null;

	private SdCardUtil() {
	}

	/** 获得SDCard路径 */
	public static String getSdcardPath() {
		File file = null;
		if (isSdcardAvailable()) {
			file = Environment.getExternalStorageDirectory();
		}
		// Returns null, not an empty string, when storage is not mounted.
		return file != null ? file.toString() : null;
	}

	/**
	 * Checks if sdcard is avaliable or not
	 */
	public static boolean isSdcardAvailable() {
		String status = Environment.getExternalStorageState();
		String path = Environment.getExternalStorageDirectory().toString();
		logger.info("sdcardState : {}, sdcardPath = {}", status, path);
		return status.equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}

	/**
	 * <p>
	 * Method: Judge weather the external storage or sdcard is writtable
	 * </p>
	 * 
	 * @return boolean;
	 */
	public static boolean isSdcardWritable() {
		boolean writable = false;
		try {
			String state = Environment.getExternalStorageState();
			// Read-only and every other state that is not mounted both give false.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				writable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				writable = false;
			} else {
				writable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writable;
	}

	/**
	 * Retrieves available size of external storage
	 * 
	 * @return available size of extrnal storage
	 */
	public static long getSdcardAvailableSize() {
		logger.info("isSDcardAvailable={}", isSdcardAvailable());
		try {
			if (isSdcardAvailable()) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				// Held as a long so the product below is computed in long: 4096-byte blocks times
				// 250000 free blocks gives 1024000000 bytes.
				long blockSize = stat.getBlockSize();
				logger.info("{}<=blockSize,\r\n{}<=sf.getAvailableBlocksLong()", blockSize,stat.getAvailableBlocks());
				return blockSize * stat.getAvailableBlocks();
			}
		} catch (Throwable t) {
			// Catching Throwable means any failure, including errors from StatFs, is logged and
			// the method returns 0.
			logger.error("getAvailableBlocksForSDCard exception!", t);
		}

		return 0;

	}
}
