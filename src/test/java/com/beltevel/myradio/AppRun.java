package com.beltevel.myradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadService;
import com.beltevel.myradio.pelvolio.home.FlashActivity;
import com.beltevel.myradio.pelvolio.home.HomeActivity;
import com.beltevel.myradio.pelvolio.home.RadioDetailFragment;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerService;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.radioserver.RadioServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Test glue: the replacement server, the device's part (media info) and the start from the splash to Home. */
public final class AppRun {
	public static RadioServer server;

	private AppRun() {
	}

	/** Starts the replacement server (once per JVM) and points the app at it. */
	public static RadioServer startServer() throws Exception {
		if (server == null) {
			server = new RadioServer(0);
			server.start();
		}
		System.setProperty("radio.server", server.getBaseUrl());
		// the device knows every stream: 10 s long, prepared in 100 ms
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(10000, 100));
		mountStorage(200);
		// the system binds the app's services
		bind(PlayerService.class);
		bind(DownloadService.class);
		return server;
	}

	/** The device's storage: external storage mounted, with the given free megabytes (download.db and downloads live there). */
	public static void mountStorage(int freeMb) {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		int blocks = freeMb * (1024 * 1024 / org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
	}

	private static void bind(Class<? extends Service> service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, service);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
				Robolectric.buildService(service).create().get().onBind(intent));
	}

	private static final java.util.Map<String, Service> startedServices = new java.util.HashMap<String, Service>();

	/** The system's part for started services: each start of this service the app asked for reaches its one instance. */
	public static void runStarted(Class<? extends Service> service) {
		Application app = RuntimeEnvironment.getApplication();
		if (!startedServices.isEmpty() && startedServices.values().iterator().next().getApplication() != app) {
			startedServices.clear();
		}
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			if (service.getName().equals(intent.getComponent().getClassName())) {
				if (!startedServices.containsKey(service.getName())) {
					startedServices.put(service.getName(), Robolectric.buildService(service).create().get());
				}
				startedServices.get(service.getName()).onStartCommand(intent, 0, 1);
			}
		}
	}

	private static io.moquette.broker.Server broker;

	/** Starts the MQTT broker (moquette, in this JVM, once) on a free loopback port; the server's push address names it. */
	public static int startBroker() throws Exception {
		if (broker == null) {
			java.util.Properties config = new java.util.Properties();
			config.setProperty("host", "127.0.0.1");
			config.setProperty("port", "0");
			config.setProperty("persistence_enabled", "false");
			config.setProperty("telemetry_enabled", "false");
			broker = new io.moquette.broker.Server();
			broker.startServer(config);
		}
		startServer().setMqttPort(broker.getPort());
		return broker.getPort();
	}

	/**
	 * Drops a singleton of the app (its static fields of its own type), so the next getInstance builds it on this
	 * test's Application: the JVM keeps statics across tests, each test has a new Application.
	 */
	public static void forget(Class<?> singleton) throws Exception {
		for (java.lang.reflect.Field f : singleton.getDeclaredFields()) {
			if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == singleton) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	/** Lets the main looper and Volley's threads run for about the given simulated time. */
	public static void pump(long millis) {
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** Launches FlashActivity, waits out the splash and starts the activity it opens. */
	public static Activity startApp() throws Exception {
		startServer();
		Robolectric.buildActivity(FlashActivity.class).setup();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			pump(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null || !HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
			return null;
		}
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		pump(3000);
		return home;
	}

	/** The texts of the visible text views under a view, in screen order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The user opens an album's page (as the app opens it) and taps an episode's download icon. */
	public static void downloadAnEpisodeOf(FragmentActivity home, String albumId) {
		Bundle args = new Bundle();
		args.putString("KEY_RADIO_ID", albumId);
		args.putString("KEY_RESOURCE_TYPE", "0");
		FragmentNavigator.replaceFragment(home, RadioDetailFragment.TAG, args);
		pump(2000);
		home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG).getView()
				.findViewById(R.id.img_download).performClick();
		pump(3000);
	}
}
