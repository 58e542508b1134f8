/*
 * Stand-in for the WeChat SDK class WXAPIFactory: lets the app's code run; sends nothing and starts no other app.
 * - The WeChat app counts as installed (wxAppInstalled, default true, so a share or sign-in goes
 *   through the app's code to sendReq) with API level 0x21020001 (the level the app needs for
 *   timeline shares). Tests may set wxAppInstalled false.
 * - sendReq keeps the request in lastReq (so a test can read the shared title and URL) and
 *   answers true.
 * - handleIntent (WXEntryActivity) hands an answer to the handler only when the intent carries
 *   one, i.e. when a test or launcher starts WXEntryActivity with it: a sign-in answer written by
 *   SendAuth.Resp.toBundle, or a share result as an int extra SendAuth.KEY_ERR_CODE.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static boolean wxAppInstalled = true;
    public static BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return wxAppInstalled;
            }

            @Override
            public int getWXAppSupportAPI() {
                return wxAppInstalled ? 0x21020001 : 0;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return false;
                }
                if (SendAuth.RESP_TYPE_AUTH.equals(extras.getString(SendAuth.KEY_RESP_TYPE))) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                    return true;
                }
                if (extras.containsKey(SendAuth.KEY_ERR_CODE)) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = extras.getInt(SendAuth.KEY_ERR_CODE);
                    handler.onResp(resp);
                    return true;
                }
                return false;
            }
        };
    }
}
