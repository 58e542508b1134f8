/*
 * Stand-in for the Baidu CarLife platform SDK class CLGetSongListResp: the song list for the host; lets the app's code run.
 */
package com.baidu.carlife.platform.response;

import com.baidu.carlife.platform.model.CLSong;

import java.util.ArrayList;

public class CLGetSongListResp extends CLResponse {
    public ArrayList<CLSong> songList;
}
