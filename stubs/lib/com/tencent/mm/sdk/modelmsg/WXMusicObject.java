/*
 * Stand-in for the WeChat SDK class WXMusicObject: a music item in a shared message; lets the app's code run, sends nothing.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
}
