/*
 * Stand-in for the Weibo SDK class WeiboMultiMessage: a share message of text and image; lets the app's code run, sends nothing.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public ImageObject imageObject;
    public TextObject textObject;
}
