/*
 * Persists the QQ AccessToken in the default SharedPreferences under three keys (open id, token
 * and expiry in epoch ms), so that QqLoginHelper can reuse it across launches. saveToken writes
 * the token, clearToken removes it and loadToken rebuilds it.
 */
package com.beltevel.myradio.pelvolio.tencent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * token存储
 */
public class TokenStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(TokenStore.class);

    public static void saveToken(Context context, AccessToken accessToken) {

        // AccessToken defines no toString, so this logs the object's identity or "null", not the
        // token text.
        LOGGER.debug("write token = {}", String.valueOf(accessToken));
        // Null or expired tokens are not written, leaving any previously stored token in place.
        if (accessToken != null && accessToken.isValid()) {
            String uid = accessToken.getOpenId();
            String token = accessToken.getAccessToken();
            long expiresTime = accessToken.getExpiresAt();

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("qq_uid", uid);
            editor.putString("qq_token", token);
            editor.putLong("qq_expires", expiresTime);
            editor.commit();
        }
    }

    public static void clearToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("qq_uid");
        editor.remove("qq_token");
        editor.remove("qq_expires");
        editor.commit();
    }

    public static AccessToken loadToken(Context context) {
        AccessToken token = new AccessToken();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String uid = sp.getString("qq_uid", "");
        String tokenStr = sp.getString("qq_token", "");
        long expires = sp.getLong("qq_expires", 0);
        token.setExpiresAt(expires);
        token.setAccessToken(tokenStr);
        token.setOpenId(uid);
        // Missing keys default to an expiry of 0, which is always in the past, so this returns
        // null after clearToken, before any save, or once the stored token expires.
        return token.isValid() ? token : null;
    }
}
