/*
 * Persists a Weibo OAuth2 access token in the app's default SharedPreferences and reads it back,
 * using four keys that start with "weibo_". writeToken stores the uid, access token, refresh token
 * and expiry time, but only for a non-null token that is still valid. readToken rebuilds a token
 * from those keys and returns null when the rebuilt token is not valid. clearToken removes all
 * four keys. All three methods use the same preference file, so a token written here is what
 * WeiboUtil later reads.
 */
package com.beltevel.myradio.pelvolio.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 该类用于保存Oauth2AccessToken到SharedPreferences
 * 保存Token对象到 SharedPreferences
 *
 * AccessToken是用户信息的载体，通过它可以获取用户的基本信息。
 * 授权成功后用微博SDK封装好的AccessTokenKeeper 保存到SharedPreferences中
 */
public class AccessTokenKeeper {

    private static final Logger logger = LoggerFactory.getLogger(AccessTokenKeeper.class);

    private static final String KEY_EXPIRES = "weibo_expires";
    private static final String KEY_UID = "weibo_uid";
    private static final String KEY_REFRESH_TOKEN = "weibo_refresh_token";
    private static final String KEY_TOKEN = "weibo_token";

    public static void writeToken(Context ctx, Oauth2AccessToken token) {

        // The uid is logged before the validity check, so a token that is then rejected still
        // appears in the log.
        logger.info("write token, uid = {}", token != null ? token.getUid() : null);

        // A null or expired token is dropped without error, and nothing already stored is
        // overwritten.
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
        // commit writes synchronously, so a readToken call right after this one sees the new
        // values.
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

    public static Oauth2AccessToken readToken(Context ctx) {

        Oauth2AccessToken token = new Oauth2AccessToken();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        // Missing keys fall back to empty strings and an expiry of 0 rather than null, so the
        // token is fully populated before isSessionValid decides whether to return it.
        String uid = pref.getString(KEY_UID, "");
        String accessToken = pref.getString(KEY_TOKEN, "");
        String refreshToken = pref.getString(KEY_REFRESH_TOKEN, "");
        long expires = pref.getLong(KEY_EXPIRES, 0);
        token.setExpiresTime(expires);
        token.setRefreshToken(refreshToken);
        token.setToken(accessToken);
        token.setUid(uid);
        if (!token.isSessionValid()) {
            token = null;
        }
        return token;
    }

}
