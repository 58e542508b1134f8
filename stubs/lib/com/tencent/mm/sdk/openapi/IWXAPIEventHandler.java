/*
 * Stand-in for the WeChat SDK interface IWXAPIEventHandler: receives what the WeChat app hands back; lets the app's code run.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
