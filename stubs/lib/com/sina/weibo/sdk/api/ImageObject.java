/*
 * Stand-in for the Weibo SDK class ImageObject: an image in a Weibo share message; lets the app's code run, sends nothing.
 */
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
    public String title;
    public String description;
}
