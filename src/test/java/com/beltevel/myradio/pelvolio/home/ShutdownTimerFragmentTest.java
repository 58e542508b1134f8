/*
 * Starts a sleep timer from Settings while a radio plays. It checks the countdown text,
 * cancelling, and the remaining time shown back in Settings, then runs the clock past the timer's
 * end and expects playback stopped and the process killed. Auto-play is switched on first so that
 * something is playing.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.ListenSetting;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTimerFragmentTest {

	@Test
	public void timerShowsInSettingsAndStopsPlaybackAtItsEnd() throws Exception {
		ListenSetting.setAutoPlayStatus(RuntimeEnvironment.getApplication(), true);
		FragmentActivity home = SettingFragmentTest.openSettings();
		PlayerManager pm = PlayerManager.getInstance(home);
		assertTrue(pm.isPlaying());
		home.findViewById(R.id.exit_timer_layout).performClick();
		AppRun.pump(1000);
		View timer = home.getSupportFragmentManager().findFragmentByTag(ShutdownTimerFragment.TAG).getView();
		TextView timeLeft = (TextView) timer.findViewById(R.id.tv_timer);

		// 30 minutes minus the roughly one second pumped gives -29:59; matching only the prefix
		// "-29:5" tolerates a few seconds of drift.
		timer.findViewById(R.id.radio_30).performClick();
		AppRun.pump(1000);
		assertTrue(timeLeft.getText().toString().startsWith("-29:5"));
		timer.findViewById(R.id.tv_cancel).performClick();
		// Cancelling puts back the default text instead of a countdown.
		assertEquals(home.getString(R.string.timer_default_text), timeLeft.getText().toString());

		timer.findViewById(R.id.radio_15).performClick();
		// Back is pressed right after choosing 15 minutes, so the timer keeps running while
		// Settings shows its remaining time, starting -14:5 as above.
		timer.findViewById(R.id.img_back).performClick();
		AppRun.pump(2000);
		TextView settingsTimeLeft = (TextView) home.findViewById(R.id.remaining_time_text_view);
		assertTrue(settingsTimeLeft.isShown());
		assertTrue(settingsTimeLeft.getText().toString().startsWith("-14:5"));

		// Runs every main-looper task due within the next 15 minutes, which reaches the 15-minute
		// timer's end without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		AppRun.pump(300);
		assertFalse(pm.isPlaying());
		// The shadow records killProcess calls, so this shows the timer ended by killing the app's
		// own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
