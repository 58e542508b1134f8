/*
 * Starts the WeChat login screen, and on logout clears the stored WeChat token.
 */
package com.beltevel.myradio.pelvolio.weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 微信登录
 */
public class WxLoginHelper {

    /**
     * The login runs in WxAuthActivity, which outlives the calling page.
     */
    public static void launchLogin(Activity activity, boolean isLogInAction, boolean isBindAction) {
        Intent intent = new Intent(activity, WxAuthActivity.class);
        intent.putExtra("bind_user", isBindAction);
        // WxAuthActivity reads login_3rd_app. When true, it logs in to the app after storing the
        // token; when false, it only stores the token.
        intent.putExtra("login_3rd_app", isLogInAction);
        activity.startActivity(intent);
    }

    public static void logout(Context context) {
        WxAccessTokenKeeper.clearToken(context);
    }
}
