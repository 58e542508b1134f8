/*
 * Stand-in for the WeChat SDK class BaseReq: a request to the WeChat app; lets the app's code run, sends nothing.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
