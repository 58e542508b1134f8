/*
 * Tests the start of the app against the test server. Before each test, the UserManager and
 * BitmapCache singletons are forgotten and the server is started, so every case starts like a
 * fresh install. The tests cover: a new user reaching Home exactly once with the install id the
 * server assigned, a device already activated with an older version being sent through the update
 * guide, and a guided user tapping the server's splash image. waitForStart polls for the next
 * started activity, and activate calls the server's activation endpoint directly.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.user.UserManager;
import com.beltevel.myradio.user.UserSetting;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: splash, device activation, old-user check, update guide, splash tap. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newInstall() throws Exception {
		// The order matters: state is cleared before the server starts and before any test
		// launches the app.
		AppRun.forget(UserManager.class);
		AppRun.forget(BitmapCache.class);
		AppRun.startServer();
	}

	@Test
	public void newUserReachesHomeOnceWithTheServersInstallId() throws Exception {
		assertTrue(AppRun.startApp() instanceof HomeActivity);
		AppRun.pump(5000);
		// Consuming the next started intent shows whether the splash started Home again after the
		// app was already on Home.
		assertNull("the splash opened Home a second time", shadowOf(app).getNextStartedActivity());
		String udid = UserManager.getInstance(app).getGuestId(app);
		// Activating the same udid at the server returns its install id, which must equal the id
		// the app stored during its own start.
		assertEquals(activate(udid, "1.0", "0"), UserSetting.getAppInstallId(app));
	}

	@Test
	public void oldUserGoesThroughTheUpdateGuideToHome() throws Exception {
		// The status and older version mark this udid as known before the app starts, which sends
		// the splash toward the guide.
		activate(UserManager.getInstance(app).getGuestId(app), "0.9", "1"); // this device had an older version
		Robolectric.buildActivity(FlashActivity.class).setup();
		Intent next = waitForStart();
		assertEquals(UpdateGuideActivity.class.getName(), next.getComponent().getClassName());
		UpdateGuideActivity guide = Robolectric.buildActivity(UpdateGuideActivity.class, next).setup().get();
		// Leaving the guide must start Home and record that the user was guided.
		guide.findViewById(R.id.btn_launch_radio).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppPrefs.isUserGuided(app));
	}

	@Test
	public void guidedUserSeesTheServersSplashAndItsTapOpensTheRadio() throws Exception {
		// Marking the user as guided skips the update guide, so the splash shows the server's
		// image.
		AppPrefs.setUserGuided(app);
		FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		View image = flash.findViewById(R.id.img_flash);
		// Polls up to 30 times, 100 per pump, and stops as soon as the image gets its click
		// listener, which happens once the server's splash has loaded.
		for (int i = 0; i < 30 && shadowOf(image).getOnClickListener() == null; i++) {
			AppRun.pump(100);
		}
		image.performClick(); // the server's splash: actionType 2, a radio
		Intent next = waitForStart();
		assertEquals(2, next.getIntExtra("launch_state", 0));
		assertEquals("1200000000001", next.getStringExtra("KEY_MEDIA_ID"));
	}

	/**
	 * Pumps in steps of 100 for at most 60 rounds, about 6000 in all, and returns the first intent
	 * started. The assertion fails the test if nothing started in that time.
	 */
	private Intent waitForStart() {
		Intent next = null;
		for (int i = 0; i < 60 && next == null; i++) {
			AppRun.pump(100);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(next);
		return next;
	}

	/** Activates a device at the server as an install of the version would; returns its install id. */
	private static String activate(String udid, String version, String status) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(AppRun.server.getBaseUrl() + "/v4/app/active").openConnection();
		// Turning on output makes HttpURLConnection send a POST with the form body written below.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The values are written without URL encoding, so they must not contain '&' or '='.
			out.write(("udid=" + udid + "&version=" + version + "&status=" + status).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// Reads the whole response as one token and returns result.installid; a reply with no
			// result object fails with a NullPointerException.
			return JSON.parseObject(s.useDelimiter("\\A").next()).getJSONObject("result").getString("installid");
		}
	}
}
