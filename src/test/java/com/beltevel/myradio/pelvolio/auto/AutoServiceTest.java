/*
 * Tests the car-plugin bridge by acting as the plugin. Setup clears the singletons kept across
 * tests, starts the app, finds the AutoService start request the app issued, builds the service
 * from it and binds a Messenger whose replies are collected in got. Each test then sends requests
 * through send and reads replies with received or last, which poll got while pumping the looper.
 * Setup also completes the INIT and LAUNCHED_OK handshake and checks that the plugin is active
 * before any test runs.
 */
package com.beltevel.myradio.pelvolio.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.db.DownloadDbManager;
import com.pelvolio.sdk.auto.AudioInfo;
import com.pelvolio.sdk.auto.AutoConstants;
import com.pelvolio.sdk.auto.AutoDialogBuildInfo;
import com.pelvolio.sdk.auto.DownloadAlbumInfo;
import com.pelvolio.sdk.auto.RadioInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** The car plugin bridge: a plugin binds AutoService, as the app started it for its plugin, and talks to it. */
@RunWith(RobolectricTestRunner.class)
public class AutoServiceTest {
	/**
	 * Package name the app is expected to put in the AutoService start intent and to register as
	 * the active plugin.
	 */
	private static final String FORD = "com.beltevel.myradio.ford";

	private Activity home;
	private Application app;
	private ServiceController<AutoService> service;
	private Messenger toApp;
	private Messenger plugin;
	/**
	 * The handler appends copies here, because the framework recycles a Message once handleMessage
	 * returns.
	 */
	private final List<Message> got = new ArrayList<Message>();

	@Before
	public void bindAsThePluginTheAppStarted() throws Exception {
		// Statics outlive a test while each test gets a new Application, so these singletons are
		// cleared before the app builds them again.
		ReflectionHelpers.setStaticField(AutoManager.class, "sAutoManager", null);
		ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadListManager.class, "instance", null);
		ReflectionHelpers.setStaticField(DownloadDbManager.class, "instance", null);
		home = AppRun.startApp();
		app = RuntimeEnvironment.getApplication();
		Intent start;
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!AutoService.class.getName().equals(start.getComponent().getClassName()));
		assertEquals(FORD, start.getStringExtra("packageName"));
		service = Robolectric.buildService(AutoService.class, start).create().startCommand(0, 1);
		toApp = new Messenger(service.get().onBind(start));
		plugin = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		Bundle init = new Bundle();
		init.putString(AutoConstants.KEY_APP_ID, "car-app");
		init.putString(AutoConstants.KEY_SECRET_KEY, "car-secret");
		// A fresh car id on every run, so the app treats the car as new and has to activate it.
		init.putString(AutoConstants.KEY_CAR_ID, "car-" + System.nanoTime());
		send(AutoConstants.WHAT_AUTOSERVICE_INIT, init);
		// a new car is not active yet: a "no" first, then a "yes" once the app has activated it
		assertEquals(AutoConstants.YES_LAUNCHING_CLIENT, received(AutoConstants.WHAT_AUTOCLIENT_LAUNCHING, 2).get(1).arg1);
		send(AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_OK, null);
		assertEquals(FORD, AutoManager.getInstance(app).getActivePlugin());
	}

	@After
	public void unbind() {
		// Tears the service down after each test; setup builds a new one from the next start
		// request.
		service.destroy();
	}

	@Test
	public void listsRadiosOfTheFirstCategoryPlaysOneAndListsTheDownloadedAlbums() throws Exception {
		send(AutoConstants.WHAT_AUTOSERVICE_REQUEST_RADIOLIST, null);
		List<RadioInfo> radios = last(AutoConstants.WHAT_AUTOCLIENT_REQUEST_RADIOLIST_SUCCESS).getData()
				.getParcelableArrayList(AutoConstants.KEY_RADIOLIST);
		assertEquals(1, radios.size());
		RadioInfo radio = radios.get(0);
		assertEquals("City Radio", radio.getRadioName());

		Bundle play = new Bundle();
		play.putLong(AutoConstants.KEY_RADIO_ID, radio.getRadioId());
		play.putString(AutoConstants.KEY_RADIO_NAME, radio.getRadioName());
		send(AutoConstants.WHAT_AUTOSERVICE_PLAY_SOMEONE, play);
		// PREPARING carries the AudioInfo being started, and its radio id must match the radio
		// that was requested.
		AudioInfo playing = last(AutoConstants.STATE_ON_PREPARING).getData().getParcelable(AutoConstants.KEY_AUDIOINFO);
		assertEquals(radio.getRadioId(), playing.getRadioId());
		last(AutoConstants.STATE_ON_PLAYING);

		// Downloaded after the play step so the offline-albums reply has exactly this album to
		// report.
		AppRun.downloadAnEpisodeOf((FragmentActivity) home, "1100000000053");
		send(AutoConstants.WHAT_AUTOSERVICE_REQUEST_OFFALBUMS, null);
		// The offline albums come under the same KEY_RADIOLIST key as the radio list.
		List<DownloadAlbumInfo> albums = last(AutoConstants.WHAT_AUTOCLIENT_REQUEST_OFFALBUMS_SUCCESS).getData()
				.getParcelableArrayList(AutoConstants.KEY_RADIOLIST);
		assertEquals("Market Watch", albums.get(0).getAlbumName());
		// one list, the first category's: no later one replaced it
		assertEquals(1, received(AutoConstants.WHAT_AUTOCLIENT_REQUEST_RADIOLIST_SUCCESS, 1).size());
	}

	@Test
	public void theActivePluginGetsTheAppsDialogAndLockScreenAndItsClickComesBack() throws Exception {
		// offline, starting the downloads asks about the network: on the car, as a plugin is active
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, starting all program tasks raises the network error dialog,
		// which goes to the plugin because one is active.
		DownloadManager2.getInstance(app).startAllProgramTasks();
		AppRun.pump(500);
		Message dialog = last(AutoConstants.WHAT_AUTOCLIENT_SHOW_DIALOG);
		assertEquals(AutoConstants.DialogType.NetWork_Error, dialog.arg1);
		((AutoDialogBuildInfo) dialog.getData().getParcelable(AutoConstants.KEY_AUTODIALOG)).mPosiListener.onClick(0);
		// Pumped after the positive click so the app's handler for it runs.
		AppRun.pump(500);

		Bundle lock = new Bundle();
		lock.putBoolean(AutoConstants.KEY_LOCKSTAT, true);
		send(AutoConstants.WHAT_AUTOSERVICE_PLUGIN_LOCKSCREEN_STATE, lock);
		// Calling onStart after the lock state was sent makes the app check it and send
		// SHOULD_LOCKSCREEN to the plugin.
		new Instrumentation().callActivityOnStart(home);
		AppRun.pump(500);
		last(AutoConstants.WHAT_AUTOCLIENT_SHOULD_LOCKSCREEN);
	}

	private void send(int what, Bundle data) throws Exception {
		Message msg = Message.obtain(null, what);
		msg.replyTo = plugin;
		if (data != null) {
			msg.setData(data);
		}
		toApp.send(msg);
		// Half a simulated second per send; slower replies are left to the polling in received.
		AppRun.pump(500);
	}

	/** The messages of a kind the plugin got, once there are at least count of them (waits up to 20 s). */
	private List<Message> received(int what, int count) {
		List<Message> found = new ArrayList<Message>();
		// Polls at most 200 rounds of 100 ms, about 20 simulated seconds; found is rebuilt from
		// got each round, so it counts every matching message so far.
		for (int wait = 0; wait < 200 && found.size() < count; wait++) {
			AppRun.pump(100);
			found.clear();
			for (Message msg : got) {
				if (msg.what == what) {
					// Without the SDK's class loader the bundle could not unparcel RadioInfo,
					// AudioInfo or DownloadAlbumInfo values.
					msg.getData().setClassLoader(AutoConstants.class.getClassLoader());
					found.add(msg);
				}
			}
		}
		// Fails with the number found when fewer than count arrived in time.
		assertTrue("the plugin got " + found.size() + " of 0x" + Integer.toHexString(what), found.size() >= count);
		return found;
	}

	private Message last(int what) {
		List<Message> found = received(what, 1);
		// got keeps arrival order, so the last match is the newest reply of that kind.
		return found.get(found.size() - 1);
	}

}
