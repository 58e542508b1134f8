/*
 * Stand-in for the Weibo SDK class WeiboShareSDK: lets the app's code run; sends nothing and starts no other app.
 * The Weibo app counts as installed (so an image share goes through the app's code to
 * sendRequest); sendRequest keeps the request in lastRequest and answers true.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

    public static SendMultiMessageToWeiboRequest lastRequest;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
                lastRequest = request;
                return true;
            }
        };
    }
}
