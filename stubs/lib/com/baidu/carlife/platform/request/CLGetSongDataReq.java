/*
 * Stand-in for the Baidu CarLife platform SDK class CLGetSongDataReq: the host asks for one song's bytes; lets the app's code run.
 */
package com.baidu.carlife.platform.request;

public class CLGetSongDataReq extends CLRequest {
    public String songId;
}
