/*
 * Drives the app under Robolectric from the home screen into playback, then works the player only
 * through the buttons of its status-bar notification. After each click it checks that both the
 * player state and the notification's texts follow. The notification is looked up by id 10123 on
 * the shadowed NotificationManager, and its RemoteViews are applied again on every lookup.
 * AppRun.pump is called between steps.
 */
package com.pelvolio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
	private FragmentActivity home;

	@Test
	public void showsTheItemAndItsButtonsPlayPauseSkipAndClose() throws Exception {
		home = (FragmentActivity) AppRun.startApp();
		home.findViewById(R.id.img_player).performClick();
		AppRun.pump(1000);
		home.findViewById(R.id.layout_player).findViewById(R.id.img_play).performClick();
		AppRun.pump(1500);
		PlayerManager pm = PlayerManager.getInstance(home);
		assertTrue(pm.isPlaying());
		// Both the order and the content of the texts are checked: the item title comes first and
		// the programme line second.
		assertEquals(Arrays.asList("Early news", "Ep. 1  City Radio"), AppRun.texts(notification()));

		// The same img_play button toggles playback: this click pauses and the next one resumes.
		notification().findViewById(R.id.img_play).performClick();
		AppRun.pump(300);
		assertFalse(pm.isPlaying());
		notification().findViewById(R.id.img_play).performClick();
		AppRun.pump(300);
		assertTrue(pm.isPlaying());
		notification().findViewById(R.id.img_next).performClick();
		AppRun.pump(1500);
		// After a skip, only the first text (the title of the next item) is checked.
		assertEquals("Traffic morning", AppRun.texts(notification()).get(0));

		// close exits: the process is killed (Robolectric only records that), after the player stopped
		notification().findViewById(R.id.img_close).performClick();
		AppRun.pump(500);
		// Once close has cancelled notification 10123, getNotification gives null, so
		// notification() must not be called after this point because it dereferences the result.
		assertNull(manager().getNotification(10123));
		assertFalse(pm.isPlaying());
		assertTrue(home.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	private org.robolectric.shadows.ShadowNotificationManager manager() {
		return shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Applying contentView builds a new view tree on each call, so every check and click works on
	 * the notification as it was last posted.
	 */
	private View notification() {
		Notification n = manager().getNotification(10123);
		return n.contentView.apply(home, null);
	}
}
