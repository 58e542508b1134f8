/*
 * Stand-in for the Weibo SDK class UsersAPI: asks the Weibo server for a user's profile; lets the app's code run, sends
 * nothing. show() keeps the uid and the listener in lastUid / pendingListener; an answer reaches
 * the listener only when a test or launcher calls it.
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

    public static long lastUid;
    public static RequestListener pendingListener;

    public UsersAPI(Oauth2AccessToken token) {
    }

    public void show(long uid, RequestListener listener) {
        lastUid = uid;
        pendingListener = listener;
    }
}
