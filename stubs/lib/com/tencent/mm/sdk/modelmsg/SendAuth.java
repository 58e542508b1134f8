/*
 * Stand-in for the WeChat SDK class SendAuth: the sign-in request and its answer; lets the app's code run, sends nothing.
 * The answer travels in a Bundle under this stand-in's own keys (toBundle / fromBundle), which is
 * also how a test or launcher hands an answer to WXEntryActivity (see WXAPIFactory).
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static final String KEY_RESP_TYPE = "wx_resp_type";
    public static final String RESP_TYPE_AUTH = "auth";
    public static final String KEY_ERR_CODE = "wx_err_code";
    public static final String KEY_CODE = "wx_code";
    public static final String KEY_STATE = "wx_state";

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {
            return 1;
        }
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;

        public void toBundle(Bundle bundle) {
            bundle.putString(KEY_RESP_TYPE, RESP_TYPE_AUTH);
            bundle.putInt(KEY_ERR_CODE, errCode);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        public void fromBundle(Bundle bundle) {
            errCode = bundle.getInt(KEY_ERR_CODE);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
