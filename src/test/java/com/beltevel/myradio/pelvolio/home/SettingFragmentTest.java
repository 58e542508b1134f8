/*
 * Tests the settings page through the same taps a user would make. openSettings launches the app
 * and opens the fifth tab; ShutdownTimerFragmentTest reuses it. The first test toggles the
 * switches, answering their confirmation dialogs, then launches again and reads the boxes back, so
 * the values must come from storage. The second test checks that the banner starts a page with the
 * float layer's URL and that feedback opens a web fragment on the server's feedback page.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	/** Starts the app and taps the Settings tab as a finger would (the tab host takes pressed buttons only). */
	public static FragmentActivity openSettings() throws Exception {
		FragmentActivity home = (FragmentActivity) AppRun.startApp();
		// Index 4 picks the fifth entry of HomeIndexFragment's tab ids.
		View tab = home.findViewById(HomeIndexFragment.radioIds[4]);
		tab.setPressed(true);
		tab.performClick();
		AppRun.pump(500);
		return home;
	}

	/**
	 * Returns null if the id is not in the current layout, and throws ClassCastException if the
	 * view is not a CheckBox.
	 */
	private static CheckBox box(FragmentActivity home, int id) {
		return (CheckBox) home.findViewById(id);
	}

	@Test
	public void switchesKeepTheirValuesAfterARestart() throws Exception {
		FragmentActivity home = openSettings();
		box(home, R.id.switch_3g_listen_check_box).performClick();
		ShadowAlertDialog.getLatestAlertDialog().cancel(); // back: the switch stays off
		AppRun.pump(100);
		assertEquals(false, box(home, R.id.switch_3g_listen_check_box).isChecked());
		box(home, R.id.switch_3g_listen_check_box).performClick();
		// The positive button confirms the dialog, so this time the switch stays on; the same step
		// follows for the offline switch.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		box(home, R.id.switch_3g_offline_check_box).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		box(home, R.id.auto_play_check_box).performClick(); // on
		box(home, R.id.auto_play_check_box).performClick(); // and off again
		box(home, R.id.check_box_push).performClick();
		AppRun.pump(200);
		// Unchecking push should have stopped the push library; the static flag records it after
		// the 200 pump.
		assertTrue(JPushInterface.pushStopped);

		// A fresh launch builds new views, so these checks read the persisted values, not the
		// first activity's state.
		home = openSettings();
		assertEquals(true, box(home, R.id.switch_3g_listen_check_box).isChecked());
		assertEquals(true, box(home, R.id.switch_3g_offline_check_box).isChecked());
		assertEquals(false, box(home, R.id.auto_play_check_box).isChecked());
		assertEquals(false, box(home, R.id.check_box_push).isChecked());
	}

	@Test
	public void bannerOpensItsFloatLayerAndFeedbackItsPage() throws Exception {
		openSettings();
		// The first call's activity is discarded; it only serves to fetch the config.
		FragmentActivity home = openSettings(); // the float layer came with the first start's config
		home.findViewById(R.id.image_operation).performClick();
		// The banner starts another activity, and its "url" extra must be the test server's spring
		// page.
		assertEquals(AppRun.server.getBaseUrl() + "/h5/spring.html",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));

		home.findViewById(R.id.feedback_layout).performClick();
		AppRun.pump(300);
		// The fragment is looked up by its tag after the pump; without the pump it may not be
		// attached yet, and getView would fail.
		WebView feedback = (WebView) home.getSupportFragmentManager().findFragmentByTag(WebFragment.TAG).getView().findViewById(R.id.web);
		assertEquals(AppRun.server.getBaseUrl() + "/feedback.html", shadowOf(feedback).getLastLoadedUrl());
	}
}
