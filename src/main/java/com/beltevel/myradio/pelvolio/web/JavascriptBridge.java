/*
 * Exposes methods that pages in a WebView call from JavaScript to drive the host Activity: opening
 * the search and radio-detail screens, starting playback of a search result, finishing phone,
 * Weibo, WeChat or QQ login, and pausing the player. Each @JavascriptInterface method acts on the
 * Activity given at construction. Radio-detail navigation is posted through the optional Handler
 * and skipped when none was given. Several callbacks end by finishing the Activity.
 */
package com.beltevel.myradio.pelvolio.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.PlaylistDao;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.home.WebViewFragment;
import com.beltevel.myradio.pelvolio.home.RadioDetailFragment;
import com.beltevel.myradio.pelvolio.home.LoadStateListener;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.tencent.QqLoginHelper;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.weibo.WeiboUtil;
import com.beltevel.myradio.pelvolio.weixin.WxLoginHelper;
import com.beltevel.myradio.user.UserManager;
import com.beltevel.myradio.user.UserSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavascriptBridge {

    public static final String TAG = JavascriptBridge.class.getSimpleName();
    public static final String BINDING_NAME = "kaolaApi";

    private static final Logger logger = LoggerFactory.getLogger(JavascriptBridge.class);

    /**
     * Never null: both creation paths reject a null activity.
     */
    private final Activity mActivity;
    private Handler mHandler;

    /**
     * Same checks as the constructor; throws IllegalArgumentException for a null activity.
     */
    public static JavascriptBridge newInstance(Activity context, Handler handler) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        return new JavascriptBridge(context, handler);
    }

    public JavascriptBridge(Activity activity, Handler handler) {
        if (activity == null) {
            throw new IllegalArgumentException();
        }
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Only acts when the Activity is a FragmentActivity, otherwise does nothing. The search page
     * is added over R.id.layout_content and pushed on the back stack so Back returns to the
     * calling page; commitAllowingStateLoss lets the commit go through even after state is saved.
     */
    @JavascriptInterface
    public void onTxtSearchClick() {
        if (mActivity instanceof FragmentActivity) {
            FragmentTransaction trans = ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction();

            WebViewFragment searchFragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putString("url", "http://m.radio.example/apph5/3.2/search.html");
            args.putBoolean("showTitle", true);
            searchFragment.setArguments(args);

            // open transition
            trans.setTransition(4097);
            trans.add(R.id.layout_content, searchFragment);
            trans.addToBackStack((String) null);
            trans.commitAllowingStateLoss();
        }
    }

    /**
     * Dispatches on type: "0" and "3" open the radio detail screen with that resource type, "1"
     * looks up the audio by id and plays it, and any other type does nothing. isGotoPlayPage is
     * only logged.
     */
    @JavascriptInterface
    public void onSearchResultPlayClick(final String mediaId, final String type, final boolean isGotoPlayPage) {
        logger.info("onSearchResultPlayClick called, mediaId {} type: {} goto play page: {}", mediaId, type, isGotoPlayPage);

        if ("0".equals(type)) {
            // JavaScript interface calls arrive on a WebView background thread, so fragment
            // navigation is posted to the handler; with no handler nothing happens.
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("KEY_RADIO_ID", mediaId);
                        args.putString("KEY_RESOURCE_TYPE", "0");

                        FragmentNavigator.replaceFragment(mActivity, RadioDetailFragment.TAG, args);
                    }
                });
            }
        }else if("3".equals(type)){
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("KEY_RADIO_ID", mediaId);
                        args.putString("KEY_RESOURCE_TYPE", "3");

                        FragmentNavigator.replaceFragment(mActivity, RadioDetailFragment.TAG, args);
                    }
                });
            }
        } else if ("1".equals(type)) {
            PlaylistDao dao = new PlaylistDao(mActivity, TAG);
            // mediaId must be numeric here; Long.parseLong throws NumberFormatException otherwise.
            dao.getAudioInfo(Long.parseLong(mediaId), new JsonResultCallback() {
                @Override
                public void onResult(Object result) {
                    AudioInfo audio = (AudioInfo) result;
                    if (audio != null) {
                        // Playback uses the album fields of the fetched audio; the next line then
                        // requires the Activity to implement LoadStateListener, or the cast throws
                        // ClassCastException.
                        PlayerManager.getInstance(mActivity).playAudio("0", audio.getAlbumId(), audio.getAlbumName(), audio.getAlbumPic(), audio);
                        ((LoadStateListener) mActivity).onLoadStart();
                    }
                }

                @Override
                public void onError(int errorCode) {

                }
            });
        }
    }

    /**
     * A null or empty uid counts as failure: a failure toast and a login event with result "0" are
     * sent and the Activity stays open. Otherwise the user is saved, the mobile number becomes the
     * user name, any photo url is cleared, the logged-in flag is set, a success event "1" is sent
     * and the Activity finishes.
     */
    @JavascriptInterface
    public void onLoginSuccess(String uid, String mobile) {
        if (logger.isInfoEnabled()) {
            logger.info("onLoginSuccess: {}, mobile: {}", uid, mobile);
        }
        if (TextUtils.isEmpty(uid)) {
            logger.error("mobile login error, uid is null!");
            Toast.makeText(mActivity, R.string.login_failure, Toast.LENGTH_LONG).show();
            StatisticsManager.getInstance(mActivity).sendLoginEvent("1", "0");
        } else {
            UserManager.getInstance(mActivity).saveUser(mActivity, uid, "1");

            UserSetting.setUserName(mActivity, mobile);
            UserSetting.setUserPhotoUrl(mActivity, null);
            UserSetting.setLoggedIn(mActivity, true);

            StatisticsManager.getInstance(mActivity.getApplicationContext()).sendLoginEvent("1", "1");

            Toast.makeText(mActivity, R.string.login_success, Toast.LENGTH_LONG).show();
            mActivity.finish();
        }
    }

    /**
     * Starts the Weibo login flow, then finishes this Activity at once; the WeChat and QQ
     * callbacks below follow the same pattern.
     */
    @JavascriptInterface
    public void onSinaLogin() {
        WeiboUtil.login(mActivity, true, false);
        mActivity.finish();
    }

    @JavascriptInterface
    public void onWeixinLogin() {
        WxLoginHelper.launchLogin(mActivity, true, false);
        mActivity.finish();
    }

    @JavascriptInterface
    public void onQQLogin() {
        QqLoginHelper.start(mActivity, true, false);
        mActivity.finish();
    }

    @JavascriptInterface
    public void onBindSuccess() {
        Toast.makeText(mActivity, R.string.bind_success, Toast.LENGTH_LONG).show();
        mActivity.finish();
    }

    /**
     * Finishes the Activity only when the page is not going on to share; otherwise the screen
     * stays open.
     */
    @JavascriptInterface
    public void onListenNow(boolean isToShare) {
        if (!isToShare) {
            mActivity.finish();
        }
    }


    /**
     * Sends the pause action as an app-wide broadcast; whatever receives that action does the
     * pausing.
     */
    @JavascriptInterface
    public void onPlayerPause() {
        if (mActivity != null) {
            Intent intent = new Intent(
                    "com.pelvolio.action.PAUSE");
            mActivity.sendBroadcast(intent);
        }
    }
}
