/*
 * Stand-in for the WeChat SDK class WXWebpageObject: a web page in a shared message; lets the app's code run, sends nothing.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
