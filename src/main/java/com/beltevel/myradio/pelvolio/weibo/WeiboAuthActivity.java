/*
 * Drives a Weibo single sign-on. onCreate reads the mode extras and starts authorize.
 * onActivityResult passes the Weibo app's answer back to the same SsoHandler, and authListener
 * turns the returned values into an access token. For an app login, loginCallback then leads to
 * fetchUserInfo, which saves the profile name and photo URL before closing. The activity sits on
 * ActivityStack from onCreate until onDestroy.
 */
package com.beltevel.myradio.pelvolio.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.ActivityStack;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.user.UserManager;
import com.beltevel.myradio.user.UserSetting;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the Weibo login and then closes itself. With "return_result" it only stores the token and
 * answers RESULT_OK; with "login_3rd_app" it logs in to the app and fetches the Weibo profile;
 * otherwise (a bind) it only stores the token.
 */
public class WeiboAuthActivity extends Activity {

    private static final Logger LOGGER = LoggerFactory.getLogger(WeiboAuthActivity.class);

    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    private SsoHandler ssoHandler;

    /**
     * Both flags come from the starting intent. returnResult is checked first, so when both are
     * set the activity only stores the token and returns RESULT_OK.
     */
    private boolean login3rdApp = false;

    private boolean returnResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_login);

        Intent intent = getIntent();
        login3rdApp = intent.getBooleanExtra("login_3rd_app", false);
        returnResult = intent.getBooleanExtra("return_result", false);

        // The handler is kept in a field because onActivityResult must hand the Weibo app's result
        // to the same instance that started the authorization.
        ssoHandler = new SsoHandler(this, new WeiboAuth(this, APP_KEY, REDIRECT_URL, SCOPE));
        ssoHandler.authorize(authListener);

        ActivityStack.getInstance().push(this);
    }

    private WeiboAuthListener authListener = new WeiboAuthListener() {
        @Override
        public void onComplete(Bundle values) {
            // expires_in is in seconds, the token keeps an absolute time in milliseconds.
            Oauth2AccessToken accessToken = new Oauth2AccessToken();
            accessToken.setUid(values.getString("uid"));
            accessToken.setToken(values.getString("access_token"));
            accessToken.setRefreshToken(values.getString("refresh_token"));
            // For example, expires_in "7200" gives an expiry of now plus 7,200,000 ms. A missing
            // key falls back to "0", an expiry of the current time. The value must be a decimal
            // number, or parseLong throws.
            accessToken.setExpiresTime(System.currentTimeMillis()
                    + Long.parseLong(values.getString("expires_in", "0")) * 1000);
            if (!accessToken.isSessionValid()) {
                LOGGER.info("error on complete");
                Toast.makeText(WeiboAuthActivity.this, R.string.login_failure, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // The token is saved before branching, so every mode keeps it, even if the app login
            // later fails.
            AccessTokenKeeper.writeToken(WeiboAuthActivity.this, accessToken);
            if (returnResult) {
                setResult(RESULT_OK);
                finish();
            } else if (login3rdApp) {
                // The Weibo uid and token identify the user to the app's own login. This flow
                // passes "2" where WxAuthActivity passes "4".
                UserManager.getInstance(WeiboAuthActivity.this).login(WeiboAuthActivity.this,
                        accessToken.getUid(), accessToken.getToken(), "2", loginCallback);
            } else {
                finish();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            LOGGER.info("error {}", e.getMessage());
            Toast.makeText(WeiboAuthActivity.this, getString(R.string.login_failure) + e.getMessage(),
                    Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onCancel() {
            LOGGER.info("onCancel");
            finish();
        }
    };

    private UserManager.LoginCallback loginCallback = new UserManager.LoginCallback() {

        @Override
        public void onSuccess() {
            // Only a successful app login goes on to read the Weibo profile; the activity stays
            // open until that answer arrives.
            fetchUserInfo();
        }

        @Override
        public void onFailure() {
            finish();
        }
    };

    private void fetchUserInfo() {
        // The activity may already be closing when the login answer arrives, so no progress dialog
        // is shown over it.
        if (isFinishing()) {
            return;
        }
        // The dialog can be cancelled, and cancelling it finishes the activity without waiting for
        // the profile.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.login_get_user_info), false, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
        WeiboUtil.requestUserInformation(this, new WeiboUtil.ResponseListener() {
            @Override
            public void onResult(Bundle userInfo) {
                // A null bundle means the profile could not be read. The app login has already
                // succeeded, so only a toast is shown and the activity still closes.
                if (userInfo != null) {
                    UserSetting.setUserName(WeiboAuthActivity.this, userInfo.getString(WeiboUtil.KEY_USER_NAME));
                    UserSetting.setUserPhotoUrl(WeiboAuthActivity.this, userInfo.getString(WeiboUtil.KEY_IMAGE_URL));
                } else {
                    ToastUtil.showToast(WeiboAuthActivity.this, R.string.login_get_user_info_fail, Toast.LENGTH_SHORT);
                }
                progressDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.info("onActivityResult requestCode  {},  resultcode {}", requestCode, resultCode);
        // Hands the result the Weibo app returned to the SsoHandler, which reports it to
        // authListener.
        ssoHandler.authorizeCallBack(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }
}
