/*
 * Stand-in for the Weibo SDK class WeiboAuth: the app's Weibo sign-in settings (app key, redirect URL, scope); lets the
 * app's code run.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
