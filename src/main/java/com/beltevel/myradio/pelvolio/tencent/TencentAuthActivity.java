/*
 * Runs a QQ OAuth login in a short-lived activity that finishes itself when the flow ends.
 * onCreate starts the SDK login, and onActivityResult hands the result back to the SDK, which
 * reports to loginListener. A valid token is saved through TokenStore and, for app login, passed
 * to UserManager; on success, a profile fetch through QqLoginHelper stores the nickname and avatar
 * URL in UserSetting. Failures and cancels end in finish, and the activity stays registered in
 * ActivityStack from onCreate to onDestroy.
 */
package com.beltevel.myradio.pelvolio.tencent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.ActivityStack;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.user.UserManager;
import com.beltevel.myradio.user.UserSetting;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TencentAuthActivity extends Activity {

    private static final Logger LOGGER = LoggerFactory.getLogger(TencentAuthActivity.class);

    private Tencent tencent;

    private boolean bindUser = false;

    private boolean login3rdApp = false;

    /**
     * Set once the SDK reports success; onActivityResult uses it to tell a completed login from
     * one that ended without a result.
     */
    private boolean loginCompleted = false;

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_login);

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // An existing session is logged out first, so login starts from a cleared session.
        if (tencent.isSessionValid()) {
            tencent.logout(this);
        }
        tencent.login(this, "get_user_info, get_simple_userinfo, add_share", loginListener);

        // The flags are read after login has been started; loginListener branches on them, so they
        // must be set before it runs.
        Intent intent = getIntent();
        bindUser = intent.getBooleanExtra("bind_user", false);
        login3rdApp = intent.getBooleanExtra("login_3rd_app", false);

        ActivityStack.getInstance().push(this);
    }

    private IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("onComplete");
            }
            loginCompleted = true;
            JSONObject json = (JSONObject) response;
            AccessToken accessToken = AccessToken.fromJson(json);
            // Null covers a nonzero ret or unparsable fields; an already-expired token is handled
            // the same way.
            if (accessToken == null || !accessToken.isValid()) {
                LOGGER.info("error on complete");
                finish();
                return;
            }
            TokenStore.saveToken(TencentAuthActivity.this, accessToken);
            // App login takes precedence over binding. Binding only needs the saved token, so the
            // activity closes at once; when neither flag is set, this branch saves the token and
            // does not finish.
            if (login3rdApp) {
                UserManager.getInstance(TencentAuthActivity.this).login(TencentAuthActivity.this,
                        accessToken.getOpenId(), accessToken.getAccessToken(),
                        "3", loginCallback);
            } else if (bindUser) {
                finish();
            }

        }

        @Override
        public void onError(UiError uiError) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("error  {}", uiError.errorMessage);
            }
            showLoginError(uiError.errorMessage);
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
            fetchUserInfo();
        }

        @Override
        public void onFailure() {
            finish();
        }
    };

    private void fetchUserInfo() {
        // The login callback can arrive after the activity is already finishing, so it returns
        // before attaching a dialog to it.
        if (isFinishedOrDestroyed()) {
            return;
        }
        // Cancelling the dialog finishes the activity; onDestroy dismisses it if it is still
        // showing.
        progressDialog = ProgressDialog.show(TencentAuthActivity.this, null, getString(R.string.login_get_user_info),
                false, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });


        QqLoginHelper.fetchUserInfo(TencentAuthActivity.this, new QqLoginHelper.UserInfoCallback() {

            @Override
            public void onResult(Bundle userInfo) {
                if (userInfo != null) {
                    String name = userInfo.getString("nickname");
                    String imageUrl = userInfo.getString("figureurl_qq_2");
                    UserSetting.setUserName(TencentAuthActivity.this, name);
                    UserSetting.setUserPhotoUrl(TencentAuthActivity.this, imageUrl);
                    LOGGER.info("qq name =  {}, image = {}", name, imageUrl);

                } else {
                    ToastUtil.showToast(TencentAuthActivity.this, R.string.login_get_user_info_fail, Toast.LENGTH_SHORT);
                }
                // Success and failure both end the activity; a failed fetch only shows a toast and
                // leaves the stored user settings unchanged.
                finish();
            }
        });
    }

    private void showLoginError(String msg) {
        Toast.makeText(this, getString(R.string.login_failure) + msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.info("onActivityResult requestCode  {},  resultcode {}", requestCode, resultCode);
        // Forwarding comes first so the SDK can call loginListener, which may set loginCompleted
        // before the check below; without a completion the activity finishes.
        if (tencent != null) {
            tencent.onActivityResult(requestCode, resultCode, data);
        }
        if (!loginCompleted) {
            finish();
        }
    }

    /**
     * Tracks onDestroy for systems below API 17, where isDestroyed is not available.
     */
    private boolean destroyed = false;

    @Override
    protected void onDestroy() {
        destroyed = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @SuppressLint("NewApi")
    private boolean isFinishedOrDestroyed() {
        boolean finished = false;
        // isDestroyed exists from API 17 (JELLY_BEAN_MR1), hence the guard and the lint
        // suppression; older systems rely on isFinishing and the destroyed flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            finished = isDestroyed();
        }
        return finished || isFinishing() || destroyed;
    }
}
