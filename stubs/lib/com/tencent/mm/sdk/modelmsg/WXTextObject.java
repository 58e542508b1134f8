/*
 * Stand-in for the WeChat SDK class WXTextObject: a text-only shared message; lets the app's code run, sends nothing.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
}
