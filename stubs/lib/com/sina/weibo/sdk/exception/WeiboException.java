/*
 * Stand-in for the Weibo SDK class WeiboException: a failed Weibo call; lets the app's code run.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {

    public WeiboException(String message) {
        super(message);
    }
}
