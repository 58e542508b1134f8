/*
 * Runs a WeChat authorization and then closes itself. onCreate starts WxSsoHandler with
 * authListener. onCompleted parses the raw response into a WxAccessToken and stores it. With
 * login_3rd_app set, it logs in to the app and finishes once loginCallback answers, on success or
 * failure. Errors and invalid tokens show a toast and finish.
 */
package com.beltevel.myradio.pelvolio.weixin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.ActivityStack;
import com.beltevel.myradio.user.UserManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the WeChat login (WxSsoHandler waits for the answer on this activity), then logs in to the
 * app with the WeChat openid and closes itself.
 */
public class WxAuthActivity extends Activity {

    private static final Logger LOGGER = LoggerFactory.getLogger(WxAuthActivity.class);

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_KEY = "YOUR_WX_APP_KEY";

    private WxSsoHandler ssoHandler;

    private boolean login3rdApp = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_login);

        Intent intent = getIntent();
        login3rdApp = intent.getBooleanExtra("login_3rd_app", false);

        // The current time in milliseconds is the request's state string, so each login attempt
        // carries a different value.
        ssoHandler = new WxSsoHandler(this, new WxAuth(WX_APP_ID, WX_APP_KEY, "snsapi_userinfo",
                String.valueOf(System.currentTimeMillis())));
        ssoHandler.authorize(authListener);

        ActivityStack.getInstance().push(this);
    }

    private WxAuthListener authListener = new WxAuthListener() {
        @Override
        public void onCompleted(String response) {
            WxAccessToken accessToken = WxAccessToken.parseWxAccessToken(response);
            // A null parse result and an invalid session are both treated as a failed login.
            if (accessToken == null || !accessToken.isSessionValid()) {
                LOGGER.info("error on complete {}", response);
                Toast.makeText(WxAuthActivity.this, R.string.login_failure, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            WxAccessTokenKeeper.writeToken(WxAuthActivity.this, accessToken);
            if (login3rdApp) {
                UserManager.getInstance(WxAuthActivity.this).login(WxAuthActivity.this,
                        accessToken.getUid(), accessToken.getToken(), "4", loginCallback);
            } else {
                finish();
            }
        }

        @Override
        public void onWxException(AuthErrorCode errorCode, String message) {
            LOGGER.info("error {} {}", errorCode, message);
            // A missing WeChat app gets its own message; every other code shows the generic
            // failure text followed by the message.
            if (errorCode == AuthErrorCode.ERR_NOT_INSTALLED) {
                Toast.makeText(WxAuthActivity.this, R.string.wechat_not_installed, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(WxAuthActivity.this, getString(R.string.login_failure) + message,
                        Toast.LENGTH_LONG).show();
            }
            finish();
        }
    };

    private UserManager.LoginCallback loginCallback = new UserManager.LoginCallback() {

        @Override
        public void onSuccess() {
            finish();
        }

        @Override
        public void onFailure() {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // The listener is detached first, so an answer that arrives after this point is not
        // delivered to a destroyed activity.
        ssoHandler.removeListener();
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }
}
