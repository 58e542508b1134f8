/*
 * Stand-in for the Weibo SDK interface IWeiboShareAPI: the link to the Weibo app; lets the app's code run, sends nothing.
 * See WeiboShareSDK for what the stand-in answers.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {

    boolean isWeiboAppInstalled();

    boolean registerApp();

    boolean sendRequest(SendMultiMessageToWeiboRequest request);
}
