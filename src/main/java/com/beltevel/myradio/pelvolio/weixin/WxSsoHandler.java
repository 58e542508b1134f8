/*
 * Runs WeChat login for an Activity. authorize checks that WeChat can be used, registers a
 * broadcast receiver and sends an auth request. The receiver takes the authorization code from the
 * matching response and exchanges it for a token over HTTP. Results reach the caller through
 * WxAuthListener: onCompleted gets the raw token JSON, and onWxException gets an error code. The
 * receiver is registered only in authorize, so authorize must run before any response can be
 * handled. It is unregistered by removeListener, by finalize, or by the receiver itself once it
 * accepts a response whose state matches.
 */
package com.beltevel.myradio.pelvolio.weixin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.beltevel.myradio.pelvolio.dao.JsonStringRequest;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WxSsoHandler {

    private static final Logger logger = LoggerFactory.getLogger(WxSsoHandler.class);

    /**
     * The three placeholders are filled in order with the app id, the app key as the secret, and
     * the authorization code; grant_type is fixed.
     */
    private static final String URL_GET_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token" +
            "?appid=%s&secret=%s&code=%s&grant_type=authorization_code";

    private Activity mActivity;
    private WxAuth mAuth;
    private IWXAPI mWxApi;
    private WxAuthListener mAuthListener;
    private BroadcastReceiver mReceiver;

    public WxSsoHandler(Activity activity, WxAuth authInfo) {
        mActivity = activity;
        mAuth = authInfo;

        // authInfo must not be null
        if (authInfo == null) {
            // The fields are assigned before this check, but the exception stops construction, so
            // no handler with a null WxAuth is ever returned.
            throw new IllegalArgumentException();
        }
    }

    public void authorize(WxAuthListener listener) {
        mAuthListener = listener;
        // Each authorize call creates a new API object and replaces the listener, so only the
        // latest listener receives results.
        mWxApi = WXAPIFactory.createWXAPI(mActivity, mAuth.getAppId(), false);

        // register to WX
        if (!mWxApi.registerApp(mAuth.getAppId())) {
            // Each failed check reports one error code and returns before any receiver is
            // registered or any request is sent.
            if (null != mAuthListener)
                mAuthListener.onWxException(WxAuthListener.AuthErrorCode.ERR_UNKNOWN,
                        "Error because of wechat installation");
            return;
        }

        // not installed
        else if (!mWxApi.isWXAppInstalled()) {
            if (null != mAuthListener)
                mAuthListener.onWxException(WxAuthListener.AuthErrorCode.ERR_NOT_INSTALLED,
                        "Error because of wechat not installed");
            return;
        }

        // not supported
        else if (!mWxApi.isWXAppSupportAPI()) {
            if (null != mAuthListener)
                mAuthListener.onWxException(WxAuthListener.AuthErrorCode.ERR_NOT_SUPPORTED,
                        "Error because of not support version");
            return;
        }

        // register broadcast receiver
        if (mReceiver == null) {
            // The receiver is kept across calls, so repeated authorize calls register it only
            // once, and only senders holding the named permission can reach it.
            mReceiver = new AuthDataReceiver();
            // Responses are expected as broadcasts with this action, carrying the auth response
            // under the extra "AUTH_RESP", and only from a sender holding the app's signature
            // permission (WXEntryActivity).
            IntentFilter filter = new IntentFilter("com.pelvolio.ACTION_WX_AUTH_RESPONSE");
            mActivity.registerReceiver(mReceiver, filter,
                    "com.beltevel.myradio.auto.permission.WX_AUTH_RESPONSE", null);
        }

        SendAuth.Req req = new SendAuth.Req();

        req.scope = mAuth.getScope();
        req.state = mAuth.getState();

        // start to authorize
        mWxApi.sendReq(req);
    }

    /**
     * request wx to get token
     */
    private class AuthDataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The extras Bundle is parsed into a SendAuth.Resp, which supplies the state, errCode
            // and code read below.
            Bundle extras = intent.getBundleExtra("AUTH_RESP");
            SendAuth.Resp authResponse = new SendAuth.Resp();
            authResponse.fromBundle(extras);

            // only handle the response that belongs to the request sent by this handler
            if (!TextUtils.equals(authResponse.state, mAuth.getState())) {
                logger.info("auth response ignored, state does not match the request");
                return;
            }

            // After unregistering, later broadcasts are not delivered until a new authorize call
            // registers a fresh receiver.
            if (mReceiver != null) {
                mActivity.unregisterReceiver(mReceiver);
                mReceiver = null;
            }

            // 0 means the authorization succeeded
            if (authResponse.errCode != 0) {
                if (null != mAuthListener)
                    mAuthListener.onWxException(WxAuthListener.AuthErrorCode.ERR_AUTH_FAIL,
                            "Wx returns error on authorization");
                return;
            }

            // Example: the app id, app key and response code fill the three %s slots of
            // URL_GET_TOKEN in that order.
            String url = String.format(URL_GET_TOKEN, mAuth.getAppId(), mAuth.getAppKey(), authResponse.code);

            // A separate queue is created for each exchange and stopped in both callbacks, so it
            // does not outlive the request.
            final RequestQueue requestQueue = Volley.newRequestQueue(mActivity, VolleyManager.newHttpStack());
            requestQueue.add(new JsonStringRequest(
                    url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            logger.info("token response received");
                            requestQueue.stop();
                            // The response text is passed on without parsing;
                            // WxAccessToken.parseWxAccessToken can turn it into a token.
                            if (null != mAuthListener)
                                mAuthListener.onCompleted(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            requestQueue.stop();
                            if (null != mAuthListener)
                                mAuthListener.onWxException(
                                        WxAuthListener.AuthErrorCode.ERR_NETWORK_FAIL,
                                        "network exception");
                        }
                    }));
        }
    }

    @Override
    public void finalize() {
        // Unregisters a receiver that is still registered when the handler is garbage collected.
        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        try {
            super.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void removeListener() {
        // With the listener cleared, any callback still in flight finds null and reports nothing.
        mAuthListener = null;

        if (mReceiver != null) {
            mActivity.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
