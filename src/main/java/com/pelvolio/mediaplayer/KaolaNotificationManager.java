/*
 * Builds and posts one ongoing notification with a custom layout that shows the current play item
 * and play, next and close buttons, each of which sends a broadcast. A single lazily created
 * instance keeps the context, the last play item and the playing flag. updateNotification(entry,
 * isPlaying) stores these, rebuilds the views through getNotification and posts the result under
 * NOTIFICATION_ID. cancelNotification removes it by the same ID.
 */
package com.pelvolio.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.HomeActivity;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;

public class KaolaNotificationManager {

    /**
     * The same ID is used by notify, by cancel and as the request code of the activity
     * PendingIntent, so each update replaces the single posted notification.
     */
    public static final int NOTIFICATION_ID = 10123;

    private boolean mIsPlaying;
    private Context mContext;
    private PlayItem mPlayItem;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile KaolaNotificationManager sKaolaNotificationManager;

    /**
     * Only the context from the first call is kept; context arguments on later calls are ignored.
     */
    public static KaolaNotificationManager getInstance(Context context) {
        if (sKaolaNotificationManager == null) {
            synchronized (KaolaNotificationManager.class) {
                if (sKaolaNotificationManager == null) {
                    sKaolaNotificationManager = new KaolaNotificationManager(context);
                }
            }
        }
        return sKaolaNotificationManager;
    }

    private KaolaNotificationManager(Context context) {
        mContext = context;
    }

    public Notification getNotification() throws Exception {
        RemoteViews remoteViews;
        remoteViews = new RemoteViews(mContext.getPackageName(), //
                R.layout.layout_notification);

        if (Build.VERSION.SDK_INT < 11) {
            // API 11 以下，不显示播放、下一首、关闭按钮
            remoteViews.setViewVisibility(R.id.img_play, View.GONE);
            remoteViews.setViewVisibility(R.id.img_next, View.GONE);
            remoteViews.setViewVisibility(R.id.img_close, View.GONE);
        }
        // Click intents are attached even on old API levels where the buttons are hidden.
        remoteViews.setOnClickPendingIntent(R.id.img_next, createNextIntent());
        remoteViews.setOnClickPendingIntent(R.id.img_close, createCloseIntent());
        // Until an item has been stored, or after null is passed, the default title and subtitle
        // strings are shown.
        if (mPlayItem != null) {
            remoteViews.setTextViewText(R.id.tv_title, mPlayItem.getAlbumName());
            String orderNum = String.format(mContext.getString(R.string.audio_order_num), mPlayItem.getOrderNum());
            // The subtitle is the formatted order text, then two spaces, then the audio name.
            String subTitle = orderNum + "  " +  mPlayItem.getAudioName();
            remoteViews.setTextViewText(R.id.tv_subtitle, subTitle);
        } else  {
            remoteViews.setTextViewText(R.id.tv_title, mContext.getString(R.string.default_notification_title));
            remoteViews.setTextViewText(R.id.tv_subtitle, mContext.getString(R.string.default_notification_subtitle));
        }

        // Both branches attach the same play-or-pause broadcast and differ only in the icon: the
        // pause icon while playing, the play icon otherwise.
        if (mIsPlaying) {
            remoteViews.setOnClickPendingIntent(R.id.img_play, createPlayOrPauseIntent());
            remoteViews.setImageViewResource(R.id.img_play, R.drawable.btn_notification_pause);
        } else {
            remoteViews.setOnClickPendingIntent(R.id.img_play, createPlayOrPauseIntent());
            remoteViews.setImageViewResource(R.id.img_play, R.drawable.btn_notification_play);
        }

        Intent i = new Intent(mContext, HomeActivity.class);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras instead of
        // creating a new one.
        PendingIntent pi = PendingIntent.getActivity(
                mContext, NOTIFICATION_ID, i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(mContext);
        // 设置为常驻通知
        b.setOngoing(true);
        b.setOnlyAlertOnce(true);

        // The layout, icon and tap intent are assigned directly to the built Notification rather
        // than through the builder.
        Notification n = b.build();
        n.contentView = remoteViews;
        n.icon = R.drawable.ic_launcher;
        n.contentIntent = pi;
        return n;
    }

    public void cancelNotification() {
        NotificationManager nm = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_ID);
    }

    /**
     * The stored state is replaced before rebuilding, so the posted notification always reflects
     * the latest call.
     */
    public  void updateNotification(PlayItem entry, boolean isPlaying) {
        mPlayItem = entry;
        mIsPlaying = isPlaying;
        updateNotification();
    }

    private void updateNotification() {
        try {
            NotificationManager nm = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Any exception from building or posting is caught and printed, so callers never see a
            // failure and no new notification is posted.
            nm.notify(NOTIFICATION_ID, getNotification());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 播放或者暂停
     */
    private PendingIntent createPlayOrPauseIntent() {
        Intent intent = new Intent("com.pelvolio.PlayerManager.action.PLAY_OR_PAUSE");
        // The three broadcast PendingIntents share request code 0 but differ in action, so they
        // stay distinct.
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 播放下一首
     */
    private PendingIntent createNextIntent() {
        Intent intent = new Intent("com.pelvolio.PlayerManager.action.NEXT");
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 关闭
     */
    private PendingIntent createCloseIntent() {
        Intent intent = new Intent("com.pelvolio.PlayerManager.action.CLOSE");
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
