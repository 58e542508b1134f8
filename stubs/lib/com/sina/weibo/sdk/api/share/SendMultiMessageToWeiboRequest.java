/*
 * Stand-in for the Weibo SDK class SendMultiMessageToWeiboRequest: a share request to the Weibo app; lets the app's code
 * run, sends nothing.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public WeiboMultiMessage multiMessage;
    public String transaction;
}
