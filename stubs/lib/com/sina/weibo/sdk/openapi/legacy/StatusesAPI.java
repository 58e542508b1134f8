/*
 * Stand-in for the Weibo SDK class StatusesAPI: posts a Weibo status, with or without an image URL; lets the app's code
 * run, sends nothing. Each post keeps its text, image URL and listener in lastStatus /
 * lastImageUrl / pendingListener; an answer reaches the listener only when a test or launcher
 * calls it. The app passes "" for the other string arguments, which are ignored here.
 */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

    public static String lastStatus;
    public static String lastImageUrl;
    public static RequestListener pendingListener;

    public StatusesAPI(Oauth2AccessToken token) {
    }

    public void uploadUrlText(String status, String imageUrl, String extra1, String extra2, String extra3,
            RequestListener listener) {
        lastStatus = status;
        lastImageUrl = imageUrl;
        pendingListener = listener;
    }

    public void update(String status, String extra1, String extra2, RequestListener listener) {
        lastStatus = status;
        lastImageUrl = null;
        pendingListener = listener;
    }
}
