/*
 * Stand-in for the Baidu CarLife platform SDK class CLRequest: a request from the CarLife host; lets the app's code run.
 */
package com.baidu.carlife.platform.request;

public class CLRequest {
    public long requestId;
}
