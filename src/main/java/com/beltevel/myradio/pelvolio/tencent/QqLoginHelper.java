/*
 * Entry points for QQ login: start opens TencentAuthActivity with the login and bind flags, logout
 * forgets the stored token, and fetchUserInfo queries the QQ profile for the token that TokenStore
 * holds. fetchUserInfo goes ahead only when the stored token is unexpired and the Tencent SDK also
 * reports a valid session. Every other outcome, including SDK errors, cancel and malformed JSON,
 * reaches the callback as a null Bundle.
 */
package com.beltevel.myradio.pelvolio.tencent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录
 */
public class QqLoginHelper {

	/**
     * @param isLogInAction 以登录用户身份登录
     */
    public static void start(Context context, boolean isLogInAction, boolean isBindAction) {
        Intent intent = new Intent(context, TencentAuthActivity.class);

        // These extra names are the ones TencentAuthActivity reads; isBindAction only matters
        // there when isLogInAction is false.
        intent.putExtra("bind_user", isBindAction);
        intent.putExtra("login_3rd_app", isLogInAction);
        context.startActivity(intent);
    }

    /**
     * Removes only the persisted token keys; the SDK session is not logged out here.
     */
    public static void logout(Context context) {
        TokenStore.clearToken(context);
    }

    /**
     * 获取用户信息
     */
    public static void fetchUserInfo(final Context context, final UserInfoCallback listener) {
        AccessToken accessToken = TokenStore.loadToken(context);
        if (accessToken != null && accessToken.isValid()) {

            Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
            if (tencent.isSessionValid()) {
                final UserInfo userInfo = new UserInfo(context, tencent.getQQToken());
                userInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onComplete(Object response) {

                        // The two fields are copied into a Bundle under their JSON names, the keys
                        // UserInfoCallback documents; a missing field throws and is reported as
                        // null.
                        JSONObject json = (JSONObject) response;
                        try {
                            String name = json.getString("nickname");
                            String image = json.getString("figureurl_qq_2");
                            Bundle bundle = new Bundle();
                            bundle.putString("nickname", name);
                            bundle.putString("figureurl_qq_2", image);
                            // A null listener is allowed; the result is then dropped.
                            if (listener != null) {
                                listener.onResult(bundle);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onResult(null);
                            }
                        }
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) {
                            listener.onResult(null);
                        }
                    }
                });
            } else {
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        } else {
            if (listener != null) {
                listener.onResult(null);
            }
        }
    }

    /**
     * Receives the profile Bundle, or null on any failure: from the SDK listener when the request
     * is made, otherwise before fetchUserInfo returns.
     */
    public interface UserInfoCallback {
        /**
         * @param userInfo {nickname, figureurl_qq_2 }
         */
        void onResult(Bundle userInfo);
    }
}
