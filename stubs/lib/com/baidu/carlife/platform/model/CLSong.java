/*
 * Stand-in for the Baidu CarLife platform SDK class CLSong: one song in a song-list answer; lets the app's code run.
 */
package com.baidu.carlife.platform.model;

public class CLSong {
    public String id;
    public String name;
    public String albumId;
    public String albumName;
    public String coverUrl;
    public String duration;
    public String mediaUrl;
    public long totalSize;
}
