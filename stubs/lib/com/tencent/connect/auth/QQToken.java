/*
 * Stand-in for the QQ SDK class QQToken: the signed-in user's ids as Tencent.getQQToken() hands them to UserInfo; lets
 * the app's code run.
 */
package com.tencent.connect.auth;

public class QQToken {

    public final String openId;
    public final String accessToken;

    public QQToken(String openId, String accessToken) {
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
