/*
 * Stand-in for the WeChat SDK class WXImageObject: an image (by URL or file path) in a shared message; lets the app's code
 * run, sends nothing.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imageUrl;
    public String imagePath;
}
