/*
 * Stand-in for the QQ SDK class Tencent: QQ sign-in and share; lets the app's code run, sends nothing and starts no
 * other app.
 * - login() keeps the app's listener behind loginListener; the QQ app's answer reaches it only
 *   when a test or launcher calls loginListener (onComplete with a JSONObject holding ret,
 *   access_token, expires_in in seconds and openid). A completed sign-in opens the session that
 *   isSessionValid() and getQQToken() report; logout() closes it.
 * - shareToQQ / shareToQzone keep the Bundle and the listener in lastShareParams / shareListener;
 *   a result reaches the listener only when a test or launcher calls it.
 * - onActivityResult has nothing to hand on here.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {

    public static IUiListener loginListener;
    public static Bundle lastShareParams;
    public static IUiListener shareListener;

    private static Tencent instance;

    private String openId;
    private String accessToken;
    private long expiresAt;

    private Tencent() {
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (instance == null) {
            instance = new Tencent();
        }
        return instance;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        loginListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject) response;
                if (json.optInt("ret", -1) == 0) {
                    openId = json.optString("openid");
                    accessToken = json.optString("access_token");
                    expiresAt = System.currentTimeMillis() + json.optLong("expires_in") * 1000;
                }
                listener.onComplete(response);
            }

            @Override
            public void onError(UiError error) {
                listener.onError(error);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        };
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        shareListener = listener;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastShareParams = params;
        shareListener = listener;
    }
}
