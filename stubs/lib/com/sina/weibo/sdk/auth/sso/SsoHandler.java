/*
 * Stand-in for the Weibo SDK class SsoHandler: Weibo sign-in; lets the app's code run, sends nothing and starts no
 * other app. authorize() keeps the listener in pendingListener; the Weibo app's answer reaches it
 * only when a test or launcher calls it. authorizeCallBack has nothing to hand on here.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public static WeiboAuthListener pendingListener;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
    }

    public void authorize(WeiboAuthListener listener) {
        pendingListener = listener;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
