/*
 * Holds a WeChat OAuth token and builds one from the JSON that the access_token endpoint returns.
 * parseWxAccessToken reads access_token, refresh_token, expires_in and openid. It turns the
 * relative expires_in into an absolute expiry in milliseconds, and returns null if any key is
 * missing or the text is not JSON. isSessionValid compares that expiry with the current clock,
 * which lets WxAccessTokenKeeper decide whether to store or return a token.
 */
package com.beltevel.myradio.pelvolio.weixin;

import org.json.JSONException;
import org.json.JSONObject;

public class WxAccessToken {

    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_EXPIRES = "expires_in";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_UID = "openid";
    private String mAccessToken;
    private String mRefreshToken;
    private String mUid;
    private long mExpiresTime;

    public static WxAccessToken parseWxAccessToken(String json) {

        WxAccessToken accessToken;

        try {
            accessToken = new WxAccessToken();
            JSONObject jsonObject = new JSONObject(json);

            accessToken.setToken(jsonObject.getString(KEY_TOKEN));
            // Example: with an expires_in of 7200, the expiry is the parse time plus 7,200,000 ms,
            // so the device clock sets the deadline.
            accessToken.setRefreshToken(jsonObject.getString(KEY_REFRESH_TOKEN));
            // expires_in is given in seconds, the expiry time is kept in milliseconds
            accessToken.setExpiresTime(jsonObject.getLong(KEY_EXPIRES) * 1000 + System.currentTimeMillis());
            accessToken.setUid(jsonObject.getString(KEY_UID));

        } catch (JSONException e) {
            e.printStackTrace();
            // Any missing key aborts the parse, and fields already set are discarded along with
            // the object.
            accessToken = null;
        }

        return accessToken;
    }

    public void setToken(String token) {
        mAccessToken = token;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public String getUid() {
        return mUid;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public boolean isSessionValid() {
        // The check includes the expiry millisecond itself, and a token whose expiry was never set
        // (0) is invalid at any current time.
        return System.currentTimeMillis() <= mExpiresTime;
    }
}
