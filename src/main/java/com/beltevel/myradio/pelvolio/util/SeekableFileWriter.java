/*
 * Opens a file for reading and writing, seeks to a start offset, then writes each buffer
 * sequentially from there. write is synchronized, so concurrent calls do not interleave their
 * bytes, and it returns the length written or -1 on an I/O error.
 */
package com.beltevel.myradio.pelvolio.util;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SeekableFileWriter {
	private RandomAccessFile file = null;
	/**
	 * Holds the starting offset passed in; write does not update it.
	 */
	long position;

	public SeekableFileWriter(String name, long startingPosition)
			throws IOException {
		// Mode "rw" creates the file if it is missing and does not truncate it, so existing bytes
		// beyond the written region remain.
		file = new RandomAccessFile(name, "rw");
		position = startingPosition;

		file.seek(startingPosition);
	}

	public synchronized int write(byte[] buff, int offset, int length) {
		boolean result = false;

		try {
			file.write(buff, offset, length);
			result = true;
		} catch (IOException e) {
			e.printStackTrace();

			result = false;
		}
		
		if (result) {
			return length;
		} else {
			return -1;
		}
	}

	public void close() throws IOException {
		file.close();
	}
}
