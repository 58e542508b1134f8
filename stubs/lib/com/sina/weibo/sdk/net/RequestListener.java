/*
 * Stand-in for the Weibo SDK interface RequestListener: receives a Weibo server's answer; lets the app's code run.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
