/*
 * Stores a WxAccessToken in the default SharedPreferences under four keys that start with
 * "weixin_", kept apart from the Weibo keys in the same file. It can also read the token back or
 * clear it. writeToken keeps only tokens that are non-null and still valid. readToken rebuilds a
 * token from the stored values and returns null once the stored expiry has passed or when nothing
 * was stored. clearToken removes all four keys in one commit.
 */
package com.beltevel.myradio.pelvolio.weixin;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxAccessTokenKeeper {

    private static final Logger logger = LoggerFactory.getLogger(WxAccessTokenKeeper.class);

    private static final String KEY_EXPIRES = "weixin_expires";
    private static final String KEY_UID = "weixin_uid";
    private static final String KEY_REFRESH_TOKEN = "weixin_refresh_token";
    private static final String KEY_TOKEN = "weixin_token";

    public static void writeToken(Context ctx, WxAccessToken token) {

        logger.info("write token = {}", token);

        // A null or expired token is ignored, and any token stored earlier stays in place.
        if (token == null || !token.isSessionValid()) {
            return;
        }
        String uid = token.getUid();
        String accessToken = token.getToken();
        String refreshToken = token.getRefreshToken();
        long expiresTime = token.getExpiresTime();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, uid);
        editor.putString(KEY_TOKEN, accessToken);
        editor.putString(KEY_REFRESH_TOKEN, refreshToken);
        editor.putLong(KEY_EXPIRES, expiresTime);
        // commit is synchronous, so all four values are written together before the method
        // returns.
        editor.commit();
    }

    public static void clearToken(Context ctx) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(KEY_UID);
        editor.remove(KEY_TOKEN);
        editor.remove(KEY_REFRESH_TOKEN);
        editor.remove(KEY_EXPIRES);
        editor.commit();
    }

    public static WxAccessToken readToken(Context ctx) {

        WxAccessToken token = new WxAccessToken();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        String uid = pref.getString(KEY_UID, "");
        String accessToken = pref.getString(KEY_TOKEN, "");
        String refreshToken = pref.getString(KEY_REFRESH_TOKEN, "");
        // With no stored expiry the default of 0 makes isSessionValid false, so readToken returns
        // null after clearToken or before the first write.
        long expires = pref.getLong(KEY_EXPIRES, 0);
        token.setExpiresTime(expires);
        token.setRefreshToken(refreshToken);
        token.setToken(accessToken);
        token.setUid(uid);
        // Only the expiry decides validity here; empty uid or token strings do not make the token
        // invalid.
        if (!token.isSessionValid()) {
            token = null;
        }
        return token;
    }
}
