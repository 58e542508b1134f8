/*
 * Wraps the Weibo login state that AccessTokenKeeper stores. isAlreadyLoggedIn and
 * requestUserInformation read the stored token, logout clears it, and login opens
 * WeiboAuthActivity with two flags. requestUserInformation calls the Weibo users API with the
 * stored uid and gives the caller a Bundle holding the screen name and the large avatar URL. That
 * result arrives asynchronously through ResponseListener, and a null Bundle signals a Weibo error.
 */
package com.beltevel.myradio.pelvolio.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Weibo Util
 */
public class WeiboUtil {

    private static final Logger logger = LoggerFactory.getLogger(WeiboUtil.class);

    private static final String SCREEN_NAME = "screen_name";

    private static final String AVATAR = "avatar_large";

    private static final String KEY_PREFIX = "weibo_";

    /**
     * The Bundle keys are the JSON field names with the "weibo_" prefix, for example
     * "weibo_screen_name" and "weibo_avatar_large".
     */
    public static final String KEY_USER_NAME = KEY_PREFIX + SCREEN_NAME;

    public static final String KEY_IMAGE_URL = KEY_PREFIX + AVATAR;

    /**
     * Get user information from Weibo
     * @param ctx Context
     * @param listener Response Listener
     */
    public static void requestUserInformation(Context ctx, final ResponseListener listener) {

        Oauth2AccessToken token = AccessTokenKeeper.readToken(ctx);
        // Without a valid stored token nothing is requested, and the listener is never called.
        if (token != null && token.isSessionValid()) {
            UsersAPI usersAPI = new UsersAPI(token);
            // The users API takes the uid as a long, so the stored string is parsed here.
            long uid = Long.parseLong(token.getUid());
            usersAPI.show(uid, new RequestListener() {

                @Override
                public void onComplete(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // Both fields must be present: a missing one makes getString throw, which
                        // skips building the Bundle and the callback.
                        String userName = jsonObject.getString(SCREEN_NAME);
                        String imageUrl = jsonObject.getString(AVATAR);

                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_USER_NAME, userName);
                        bundle.putString(KEY_IMAGE_URL, imageUrl);

                        if (listener != null) {
                            listener.onResult(bundle);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    // Only the exception message is logged, and the caller receives null instead
                    // of a Bundle.
                    logger.info(e.getMessage());
                    if (listener != null) {
                        listener.onResult(null);
                    }
                }
            });
        }
    }

    /**
     * Receives the profile Bundle on success, or null when Weibo reports an error.
     */
    public interface ResponseListener {
        public void onResult(Bundle bundle);
    }

    /**
     * Check if already logged in
     * @param ctx Context
     * @return Boolean
     */
    public static boolean isAlreadyLoggedIn(Context ctx) {
        Oauth2AccessToken token = AccessTokenKeeper.readToken(ctx);
        // readToken returns null for a missing or expired token, so this is false after logout or
        // once the stored expiry has passed.
        return token != null && token.isSessionValid();
    }

    /**
     * Logout from Weibo
     * @param context Context
     */
    public static void logout(Context context) {
        AccessTokenKeeper.clearToken(context);
    }

    /**
     * Login to Weibo
     * @param context Context
     * @param isLogInAction is login action
     * @param isBindAction is binding action
     */
    public static void login(Context context, boolean isLogInAction, boolean isBindAction) {
        Intent intent = new Intent(context, WeiboAuthActivity.class);
        // The two flags are passed to the activity as the extras "bind_user" and "login_3rd_app".
        intent.putExtra("bind_user", isBindAction);
        intent.putExtra("login_3rd_app", isLogInAction);
        context.startActivity(intent);
    }
}
