/*
 * Stand-in for the Weibo SDK class FriendshipsAPI: follows a Weibo account; lets the app's code run, sends nothing.
 * create() keeps the uid and the listener in lastUid / pendingListener; an answer reaches the
 * listener only when a test or launcher calls it.
 */
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class FriendshipsAPI {

    public static long lastUid;
    public static RequestListener pendingListener;

    public FriendshipsAPI(Oauth2AccessToken token) {
    }

    public void create(long uid, String screenName, RequestListener listener) {
        lastUid = uid;
        pendingListener = listener;
    }
}
