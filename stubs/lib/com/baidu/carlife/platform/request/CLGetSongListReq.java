/*
 * Stand-in for the Baidu CarLife platform SDK class CLGetSongListReq: the host asks for the song list; lets the app's code run.
 */
package com.baidu.carlife.platform.request;

public class CLGetSongListReq extends CLRequest {
}
