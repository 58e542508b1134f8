/*
 * Holds a QQ login result (access token, open id and expiry as epoch milliseconds) parsed from the
 * SDK's JSON response, and checks whether it has expired; TokenStore persists it and the login
 * flow creates it.
 */
package com.beltevel.myradio.pelvolio.tencent;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {

    /**
     * Returns null for a null object, a nonzero "ret", or any missing or mistyped field, so
     * callers only need a null check before isValid.
     */
    public static AccessToken fromJson(JSONObject json) {
        AccessToken accessToken;
        if (json == null) {
            accessToken = null;
        } else {
            try {
                if (json.getInt("ret") != 0) {
                    accessToken = null;
                } else {
                    accessToken = new AccessToken();
                    accessToken.setAccessToken(json.getString("access_token"));
                    // expires_in is in seconds and becomes an absolute time: 7776000 at time T
                    // gives T + 7,776,000,000 ms.
                    accessToken.setExpiresAt(json.getLong("expires_in") * 1000 + System.currentTimeMillis());
                    accessToken.setOpenId(json.getString("openid"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                accessToken = null;
            }
        }
        return accessToken;
    }

    private String accessToken;

    private long expiresAt;

    private String openId;



    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isValid() {
        return System.currentTimeMillis() <= expiresAt;
    }
}
