package com.beltevel.myradio;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.HomeIndexFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric with the replacement server, lets the splash pass and prints what the
 * screen shows. Not part of the suite (surefire skips the name); run with
 * mvn -q test -Dtest=AppLauncher [-Dtab=0..4]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		Activity activity = AppRun.startApp();
		System.out.println("server: " + AppRun.server.getBaseUrl());
		if (activity == null) {
			System.out.println("the splash did not open Home");
			return;
		}
		System.out.println("activity: " + activity.getClass().getSimpleName());
		FragmentActivity home = (FragmentActivity) activity;
		HomeIndexFragment index = (HomeIndexFragment) home.getSupportFragmentManager()
				.findFragmentById(R.id.layout_content);
		String tab = System.getProperty("tab");
		if (tab != null && !tab.isEmpty()) {
			View button = home.findViewById(HomeIndexFragment.radioIds[Integer.parseInt(tab)]);
			button.setPressed(true); // the tab host takes only pressed buttons, as a finger press leaves them
			button.performClick();
			AppRun.pump(3000);
		}
		int current = index.getCurrentIndex();
		System.out.println("tab: " + current);
		for (String text : AppRun.texts(index.getView())) {
			System.out.println("  " + text);
		}
	}
}
