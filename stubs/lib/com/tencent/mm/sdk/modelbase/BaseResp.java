/*
 * Stand-in for the WeChat SDK class BaseResp: the WeChat app's answer to a request (a share's result); lets the app's
 * code run. Error codes are this stand-in's own values, 0 meaning success.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
