/*
 * Builds and posts one ongoing playback notification with a custom layout that shows the current
 * item's title and subtitle, plus play/pause, next and close buttons that each fire a broadcast.
 * Callers push state through update, which stores the item and the playing flag in the shared
 * singleton and then rebuilds and reposts the notification under the fixed id 10123.
 * cancelNotification removes it by that same id. The context given to the first getInstance call
 * is the one kept for all later calls.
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

public class NotificationHelper {
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile NotificationHelper instance;
	private Context context;

	/**
	 * Once the instance exists, ctx is ignored and the instance built with the first context is
	 * returned.
	 */
	public static NotificationHelper getInstance(Context ctx) {
		if (instance == null) {
			synchronized (NotificationHelper.class) {
				if (instance == null) {
					instance = new NotificationHelper(ctx);
				}
			}

		}
		return instance;
	}

	private NotificationHelper(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Last state passed to update; buildNotification reads it to pick the texts and the play
	 * button icon.
	 */
	private PlayItem playItem;
	private boolean isPlaying;

	public Notification buildNotification() throws Exception {
		RemoteViews rv = new RemoteViews(context.getPackageName(),
				R.layout.layout_notification);
		// Below API level 11 the three buttons are hidden, so only the title and subtitle are
		// shown.
		if (Build.VERSION.SDK_INT < 11) {
			rv.setViewVisibility(R.id.img_play, View.GONE);
			rv.setViewVisibility(R.id.img_next, View.GONE);
			rv.setViewVisibility(R.id.img_close, View.GONE);
		}
		rv.setOnClickPendingIntent(R.id.img_next, createNextIntent());
		rv.setOnClickPendingIntent(R.id.img_close, createCloseIntent());

		// A null item falls back to the default title and subtitle strings.
		if (playItem != null) {
			rv.setTextViewText(R.id.tv_title, playItem.getAudioName());
			// The subtitle is the formatted order number, two spaces, then the album name.
			String subtitle = String.format(
					context.getString(R.string.audio_order_num),
					playItem.getOrderNum())
					+ "  " + playItem.getAlbumName();
			rv.setTextViewText(R.id.tv_subtitle, subtitle);
		} else {
			rv.setTextViewText(R.id.tv_title,
					context.getString(R.string.default_notification_title));
			rv.setTextViewText(R.id.tv_subtitle,
					context.getString(R.string.default_notification_subtitle));
		}

		// Both branches attach the same toggle broadcast, and only the icon differs: a pause icon
		// while playing, a play icon otherwise.
		if (isPlaying) {
			rv.setOnClickPendingIntent(R.id.img_play, createPlayPauseIntent());
			rv.setImageViewResource(R.id.img_play,
					R.drawable.btn_notification_pause);
		} else {
			rv.setOnClickPendingIntent(R.id.img_play, createPlayPauseIntent());
			rv.setImageViewResource(R.id.img_play,
					R.drawable.btn_notification_play);
		}

		Intent intent = new Intent(context, HomeActivity.class);

		// Tapping the notification body opens HomeActivity, and FLAG_UPDATE_CURRENT reuses any
		// existing PendingIntent with this request code.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 10123,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The builder only supplies the ongoing and alert-once flags; the content view, icon and
		// content intent are set on the built Notification afterwards.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context);
		builder.setOngoing(true);
		builder.setOnlyAlertOnce(true);
		Notification n = builder.build();
		n.contentView = rv;
		n.icon = R.drawable.ic_launcher;
		n.contentIntent = pendingIntent;
		return n;
	}

	public void cancelNotification() {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same id as notify in showNotification, so this removes the notification posted
		// by update.
		mNotificationManager.cancel(10123);
	}

	public void update(PlayItem item, boolean isPlaying) {
		this.playItem = item;
		this.isPlaying = isPlaying;
		showNotification();
	}

	private void showNotification() {
		try {
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Reposting with the fixed id replaces the shown notification instead of adding
			// another one; if building fails, the exception is printed and nothing is posted.
			nm.notify(10123, buildNotification());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private PendingIntent createPlayPauseIntent() {
		Intent intent = new Intent("com.pelvolio.PlayerManager.action.PLAY_OR_PAUSE");
		// All three buttons use request code 0, but their different actions keep the three
		// PendingIntents separate.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	private PendingIntent createNextIntent() {
		Intent intent = new Intent("com.pelvolio.PlayerManager.action.NEXT");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	private PendingIntent createCloseIntent() {
		Intent intent = new Intent("com.pelvolio.PlayerManager.action.CLOSE");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}
}
