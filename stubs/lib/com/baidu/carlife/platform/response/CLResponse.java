/*
 * Stand-in for the Baidu CarLife platform SDK class CLResponse: an answer to the CarLife host; lets the app's code run.
 */
package com.baidu.carlife.platform.response;

public class CLResponse {
    public long requestId;
}
