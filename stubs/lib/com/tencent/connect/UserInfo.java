/*
 * Stand-in for the QQ SDK class UserInfo: asks the QQ server for the signed-in user's profile; lets the app's code
 * run, sends nothing. getUserInfo() keeps the listener in pendingListener; an answer (a JSONObject
 * with nickname and figureurl_qq_2) reaches it only when a test or launcher calls it.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {

    public static IUiListener pendingListener;

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        pendingListener = listener;
    }
}
