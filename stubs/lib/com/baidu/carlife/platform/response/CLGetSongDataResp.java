/*
 * Stand-in for the Baidu CarLife platform SDK class CLGetSongDataResp: one chunk of a song for the host; lets the app's code run.
 */
package com.baidu.carlife.platform.response;

import com.baidu.carlife.platform.model.CLSongData;

public class CLGetSongDataResp extends CLResponse {
    public CLSongData songData;
}
