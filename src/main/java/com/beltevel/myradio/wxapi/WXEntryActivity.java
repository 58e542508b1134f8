/*
 * Receives the WeChat SDK's callbacks: onCreate and onNewIntent hand the delivered intent to the
 * IWXAPI, which calls back onReq or onResp on this activity. Login (SendAuth) responses are copied
 * into a Bundle and broadcast only inside this app's package. Any other response is treated as a
 * share result and shown as a toast, except a cancel. Every branch of both handlers finishes the
 * activity.
 */
package com.beltevel.myradio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信登录分享的结果会在这个activity里回来
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final Logger logger = LoggerFactory.getLogger(WXEntryActivity.class);

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // wxApi must be created here, because onNewIntent uses it without a null check.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.handleIntent(intent, this);

        logger.info("Received intent {}", intent.toString());
    }

    @Override
    public void onReq(BaseReq req) {
        logger.info("req {}", req.toString());
        // The switch has only a default case, so every incoming request just closes the activity.
        switch (req.getType()) {
            default:
                finish();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.info("onNewIntent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        logger.info("resp {}", resp.toString());

        if (resp instanceof SendAuth.Resp) {
            // 微信登录
            SendAuth.Resp authResp = (SendAuth.Resp) resp;

            // 通过广播通知微信登录结果
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            authResp.toBundle(bundle);
            // Receivers must register for the action below and read the response back from the
            // "AUTH_RESP" bundle extra.
            intent.putExtra("AUTH_RESP", bundle);
            intent.setAction("com.pelvolio.ACTION_WX_AUTH_RESPONSE");
            // setPackage limits delivery to receivers in this same app.
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
            finish();
        } else {
            // 微信分享
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Toast.makeText(this, R.string.share_success, Toast.LENGTH_SHORT).show();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                // 微信分享取消
            } else {
                // 微信分享失败
                Toast.makeText(this, R.string.share_failure, Toast.LENGTH_SHORT).show();
            }
            finish();
        }

    }
}
