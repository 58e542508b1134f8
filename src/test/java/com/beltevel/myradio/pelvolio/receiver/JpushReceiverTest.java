package com.beltevel.myradio.pelvolio.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.HomeActivity;
import com.beltevel.myradio.pelvolio.home.RadioDetailFragment;
import com.beltevel.myradio.pelvolio.home.WebAcitvity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void anOpenedNotificationOpensItsRadioAudioOrPage() throws Exception {
		AppRun.startServer();
		// the app is not running: the radio push starts Home, which opens the radio's page
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				open("{\"type\":2,\"id\":\"1100000000052\"}")).setup();
		AppRun.pump(3000);
		RadioDetailFragment detail = (RadioDetailFragment) home.get().getSupportFragmentManager()
				.findFragmentByTag(RadioDetailFragment.TAG);
		assertEquals("Morning Briefing", AppRun.texts(detail.getView()).get(0));

		// Home is running (single task): the audio push reaches it as a new intent and the player plays it
		home.newIntent(open("{\"type\":1,\"id\":\"1000000102\"}"));
		AppRun.pump(3000);
		assertTrue(AppRun.texts(home.get().findViewById(R.id.layout_player)).contains("Ep. 2 Briefing 2: Harbour fire"));

		home.newIntent(open("{\"type\":6,\"url\":\"http://m.radio.example/h5/spring.html\"}"));
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebAcitvity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://m.radio.example/h5/spring.html", web.getStringExtra("url"));
	}

	/** The JPush stand-in's part: the notification-opened broadcast; returns the activity the app starts. */
	private Intent open(String extra) {
		Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		app.sendBroadcast(push);
		AppRun.pump(200);
		return shadowOf(app).getNextStartedActivity();
	}
}
