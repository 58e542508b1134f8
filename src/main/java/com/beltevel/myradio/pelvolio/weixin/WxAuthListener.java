package com.beltevel.myradio.pelvolio.weixin;

/**
 * Outcome of a WeChat login run by {@link WxSsoHandler}.
 */
public interface WxAuthListener {

    enum AuthErrorCode {
        ERR_UNKNOWN, ERR_NOT_INSTALLED, ERR_NOT_SUPPORTED, ERR_AUTH_FAIL, ERR_NETWORK_FAIL
    }

    /**
     * @param response the raw body of the access_token answer
     */
    void onCompleted(String response);

    void onWxException(AuthErrorCode errorCode, String message);
}
