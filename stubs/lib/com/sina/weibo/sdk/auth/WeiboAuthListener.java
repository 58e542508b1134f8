/*
 * Stand-in for the Weibo SDK interface WeiboAuthListener: receives the Weibo sign-in answer (a Bundle with uid,
 * access_token, refresh_token and expires_in in seconds, all strings); lets the app's code run.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
