/*
 * Carries the WeChat app configuration that authorization needs: app id, app key, scope and state.
 * The values are fixed at construction. They can travel between components through toBundle and
 * initFromBundle, which use the same four keys, so a WxAuth written to a Bundle comes back with
 * equal fields. WxSsoHandler uses the app id to register with WeChat and scope and state in the
 * request. It sends the app key as the secret when it exchanges the code for a token.
 */
package com.beltevel.myradio.pelvolio.weixin;

import android.os.Bundle;

public class WxAuth {

    private static final String KEY_APP_ID = "appId";
    private static final String KEY_SCOPE = "scope";
    private static final String KEY_STATE = "state";
    private static final String KEY_APP_KEY = "appKey";

    /**
     * 微信开放平台申请应用时分配的appid
     */
    private final String mAppId;
    /**
     * 应用授权作用域，多个权限以','分隔
     */
    private final String mScope;
    /**
     * 用于保持请求和回调的状态，授权请求后原样带回给第三方。
     */
    private final String mState;
    /**
     * 应用密钥，获取access_token时作为secret参数
     */
    private final String mAppKey;

    /**
     * 根据应用程序id、应用程序秘钥、应用授权作用域、用于保持请求和回调的状态构造WxAuth
     *
     * @param appId  微信开放平台申请应用时分配的appid
     * @param appKey 应用密钥
     * @param scope  应用授权作用域，多个权限以','分隔
     * @param state  用于保持请求和回调的状态，授权请求后原样带回给第三方。
     */
    public WxAuth(String appId, String appKey, String scope, String state) {
        mAppId = appId;
        mScope = scope;
        mState = state;
        mAppKey = appKey;
    }

    /**
     * 获取微信开放平台申请应用时分配的appid
     *
     * @return appid
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * 获取应用授权作用域
     *
     * @return scope
     */
    public String getScope() {
        return mScope;
    }

    /**
     * 获取用于保持请求和回调的状态
     *
     * @return state
     */
    public String getState() {
        return mState;
    }

    /**
     * 获取应用密钥
     *
     * @return appKey
     */
    public String getAppKey() {
        return mAppKey;
    }

    /**
     * 判断微信授权配置信息是否有效
     *
     * @return 如appId、appKey、scope都非空则返回true，否则返回false
     */
    public boolean isValid() {
        // State is not checked, so a WxAuth without a state still counts as valid.
        return mAppId != null && mAppKey != null && mScope != null;
    }

    /**
     * 将微信授权配置信息存储到一个{@link Bundle}中
     *
     * @param bundle 存储WxAuth的{@link Bundle}
     */
    public void toBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.putString(KEY_APP_ID, mAppId);
            bundle.putString(KEY_SCOPE, mScope);
            bundle.putString(KEY_APP_KEY, mAppKey);
            // Null fields are stored as null values, and initFromBundle reads them back as null.
            bundle.putString(KEY_STATE, mState);
        }
    }

    /**
     * 从bundle中提取appId、appKey、scope、state并构造WxAuth
     *
     * @param bundle 存储WxAuth的{@link Bundle}对象
     * @return WxAuth对象，bundle为null时返回null
     */
    public static WxAuth initFromBundle(Bundle bundle) {
        // A Bundle that lacks some of the keys still yields a WxAuth, with those fields null;
        // isValid reports that case.
        return bundle != null ?
                new WxAuth(bundle.getString(KEY_APP_ID), bundle.getString(KEY_APP_KEY),
                        bundle.getString(KEY_SCOPE), bundle.getString(KEY_STATE))
                : null;
    }
}
