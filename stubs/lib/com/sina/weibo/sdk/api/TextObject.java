/*
 * Stand-in for the Weibo SDK class TextObject: the text of a Weibo share message; lets the app's code run, sends nothing.
 */
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
