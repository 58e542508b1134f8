/*
 * Stand-in for the Baidu CarLife platform SDK class CLSongData: one chunk of a song's bytes (tag 0 start, 1 data, 2 end); lets the app's
 * code run.
 */
package com.baidu.carlife.platform.model;

public class CLSongData {
    public long totalSize;
    public String songId;
    public byte[] data;
    public int offset;
    public int tag;
    public int len;
}
