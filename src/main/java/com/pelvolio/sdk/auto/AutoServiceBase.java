/*
 * Splits the car plugin link into transport and behaviour. This base class owns the binder,
 * decodes each incoming Message by its what code and data Bundle, and calls one abstract method
 * per request, which a subclass implements. State is shared with the subclass through protected
 * fields: the app id, secret key and car id from the INIT message, and mPluginPackageName, which
 * the subclass sets. The plugin's reply Messenger is also kept from INIT. handlePluginMessage
 * always runs on the main thread, one message at a time.
 */
package com.pelvolio.sdk.auto;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.auto.AutoManager;
import com.beltevel.myradio.pelvolio.auto.EventBean.PluginParamEvent;

import de.greenrobot.event.EventBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service a car plugin binds. onBind hands it a Messenger; the plugin sends the
 * WHAT_AUTOSERVICE_* requests of AutoConstants to it, and the answers go back to the replyTo
 * Messenger of its INIT message through sendMessToPlugin. The plugin's WHAT_AUTOSERVICE_LAUNCHED_*,
 * UN_LAUNCH and LOCKSCREEN_STATE reports make the launched plugin active (or not) in AutoManager and
 * reach the plugin page as PluginParamEvents.
 */
public abstract class AutoServiceBase extends Service {
    private static final Logger logger = LoggerFactory.getLogger(AutoServiceBase.class);

    protected String mAppId;
    protected String mSecretKey;
    protected String mCarId;
    /** The plugin the app launched (the packageName AutoService was started with). */
    protected String mPluginPackageName;

    private Messenger mPluginMessenger;

    /**
     * The handler is bound to the main looper, so every request the plugin sends is handled on the
     * main thread in arrival order, whichever binder thread delivered it.
     */
    private final Messenger mServiceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handlePluginMessage(msg);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds gets the same Messenger, so all of them feed one handler.
        return mServiceMessenger.getBinder();
    }

    public void sendMessToPlugin(Message msg) {
        // mPluginMessenger is set only by an INIT message, so anything sent before the plugin's
        // INIT is logged and dropped.
        if (mPluginMessenger == null) {
            logger.debug("sendMessToPlugin: no plugin, {} dropped", msg.what);
            return;
        }
        try {
            mPluginMessenger.send(msg);
        } catch (RemoteException e) {
            logger.warn("sendMessToPlugin {} failed", msg.what, e);
        }
    }

    private void handlePluginMessage(Message msg) {
        // getData creates an empty Bundle when the message carries none, so the reads below return
        // defaults such as null, 0 and false rather than failing.
        Bundle data = msg.getData();
        logger.debug("handlePluginMessage {}", msg.what);
        switch (msg.what) {
            case AutoConstants.WHAT_AUTOSERVICE_INIT:
                // The INIT sender's replyTo becomes the target of all later sendMessToPlugin
                // calls. A second INIT replaces it, along with the stored credentials.
                mPluginMessenger = msg.replyTo;
                mAppId = data.getString(AutoConstants.KEY_APP_ID);
                mSecretKey = data.getString(AutoConstants.KEY_SECRET_KEY);
                mCarId = data.getString(AutoConstants.KEY_CAR_ID);
                launchPlugin(mAppId, mSecretKey, mCarId);
                break;
            case AutoConstants.WHAT_AUTOSERVICE_REQUEST_RADIOLIST:
                try {
                    // The radio list goes back through this message's own replyTo, not through
                    // mPluginMessenger.
                    requestRadioList(msg.replyTo);
                } catch (RemoteException e) {
                    logger.warn("requestRadioList failed", e);
                }
                break;
            case AutoConstants.WHAT_SYNC_DATA_REQUEST:
                syncData();
                break;
            case AutoConstants.WHAT_AUTOSERVICE_PLAY:
                playerPlay();
                break;
            case AutoConstants.WHAT_AUTOSERVICE_PAUSE:
                playerPause();
                break;
            case AutoConstants.WHAT_AUTOSERVICE_SEEK:
                // The seek target travels in arg1, an int, and is widened to long for playerSeek.
                playerSeek(msg.arg1);
                break;
            case AutoConstants.WHAT_AUTOSERVICE_PLAY_NEXT:
                playerPlayNext();
                break;
            case AutoConstants.WHAT_AUTOSERVICE_PLAY_PREVIOUS:
                playerPlayPrevious();
                break;
            case AutoConstants.WHAT_AUTOSERVICE_PLAY_OFFALBUM:
                playerAllOffAlbum();
                break;
            case AutoConstants.WHAT_AUTOSERVICE_PLAY_SOMEONE:
                fetchDataAndPlay(data.getLong(AutoConstants.KEY_RADIO_ID),
                        data.getString(AutoConstants.KEY_RADIO_PIC_URL), data.getString(AutoConstants.KEY_RADIO_NAME));
                break;
            case AutoConstants.WHAT_AUTOSERVICE_REQUEST_OFFALBUMS:
                requestOffAlbums();
                break;
            case AutoConstants.WHAT_AUTOSERVICE_REQUEST_OFFITEMS_BYALBUM:
                requestOffItemsByAlbum(data.getString(AutoConstants.KEY_ALBUM_ID), data.getBoolean(AutoConstants.KEY_ISMUSIC));
                break;
            case AutoConstants.WHAT_AUTOSERVICE_PLAY_SOME_OFFALBUM:
                playSomeOffAlbum(data.getString(AutoConstants.KEY_ALBUM_ID),
                        data.getInt(AutoConstants.KEY_OFF_STARTINDEX), data.getBoolean(AutoConstants.KEY_ISMUSIC));
                break;
            case AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_OK:
            case AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_FAILED:
            case AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_FAILED_AS_BLUETOOTH_FAILED:
            case AutoConstants.WHAT_AUTOSERVICE_UN_LAUNCH_PLUGIN:
            case AutoConstants.WHAT_AUTOSERVICE_PLUGIN_LOCKSCREEN_STATE:
                // All five state reports share one method, which needs the package name of the
                // launched plugin.
                onPluginState(msg.what, data);
                break;
            default:
                logger.debug("handlePluginMessage: {} not handled", msg.what);
                break;
        }
    }

    private void onPluginState(int what, Bundle data) {
        // mPluginPackageName is filled in by the subclass; until then, state reports are logged
        // and ignored.
        if (TextUtils.isEmpty(mPluginPackageName)) {
            logger.warn("plugin state {}: no launched plugin", what);
            return;
        }
        AutoManager autoManager = AutoManager.getInstance(this);
        String action = null;
        if (what == AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_OK) {
            // Only LAUNCHED_OK and UN_LAUNCH change whether the plugin counts as active; the two
            // failure codes only post an event.
            autoManager.switchPluginState(mPluginPackageName, true);
            action = "auto.plugin.launched.ok";
        } else if (what == AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_FAILED) {
            action = "auto.plugin.launched.failed";
        } else if (what == AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_FAILED_AS_BLUETOOTH_FAILED) {
            action = "auto.plugin.launched.bluetooth.failed";
        } else if (what == AutoConstants.WHAT_AUTOSERVICE_UN_LAUNCH_PLUGIN) {
            autoManager.switchPluginState(mPluginPackageName, false);
            action = AutoManager.PLUGIN_UN_LAUNCH;
        } else {
            // The remaining code, LOCKSCREEN_STATE, records the KEY_LOCKSTAT flag and posts no
            // event, because action stays null.
            autoManager.switchPluginLockState(mPluginPackageName, data.getBoolean(AutoConstants.KEY_LOCKSTAT));
        }
        if (action != null) {
            // The event carries both the package name and the action string, so the receiver can
            // tell which plugin changed and how.
            EventBus.getDefault().post(new PluginParamEvent(mPluginPackageName, action));
        }
    }

    /**
     * Called on each INIT, right after the credentials are stored.
     */
    protected abstract void launchPlugin(String appId, String secretKey, String carId);

    protected abstract void requestRadioList(Messenger autoClientMessenger) throws RemoteException;

    protected abstract void syncData();

    protected abstract void playerPlay();

    protected abstract void playerPause();

    protected abstract void playerSeek(long pos);

    protected abstract void playerPlayNext();

    protected abstract void playerPlayPrevious();

    protected abstract void playerAllOffAlbum();

    protected abstract void fetchDataAndPlay(long radioId, String picUrl, String radioName);

    protected abstract void requestOffAlbums();

    protected abstract void requestOffItemsByAlbum(String albumId, boolean isMusic);

    protected abstract void playSomeOffAlbum(String albumId, int startIndex, boolean isMusic);
}
