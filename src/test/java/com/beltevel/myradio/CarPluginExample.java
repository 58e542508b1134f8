/*
 * Drives the app's car-plugin bridge end to end and prints each reply. After the app starts and
 * one episode is downloaded, it takes the AutoService start request the app made, builds that
 * service, binds it through a Messenger and sends a fixed sequence of plugin requests. Each send
 * waits two simulated seconds so the replies arrive before the next request. Replies land in
 * print, which also collects RadioInfo entries into radios. The play request reads radios, so it
 * depends on the radio list reply having been printed first.
 */
package com.beltevel.myradio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;

import com.beltevel.myradio.pelvolio.auto.AutoService;
import com.pelvolio.sdk.auto.AudioInfo;
import com.pelvolio.sdk.auto.AutoConstants;
import com.pelvolio.sdk.auto.DownloadAlbumInfo;
import com.pelvolio.sdk.auto.RadioInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README example: plays a car plugin's part. The app, once started, asks for AutoService; the system starts
 * it and the plugin binds it with a Messenger, sends its requests and prints the app's replies. Not part of
 * the suite (surefire skips the name); run with mvn -q test -Dtest=CarPluginExample
 */
@RunWith(RobolectricTestRunner.class)
public class CarPluginExample {

	/**
	 * Filled by print from the radio list reply; the play step takes its first entry, so that
	 * reply must hold at least one radio.
	 */
	private final List<RadioInfo> radios = new ArrayList<RadioInfo>();

	@Test
	public void plugin() throws Exception {
		FragmentActivity home = (FragmentActivity) AppRun.startApp();
		Application app = RuntimeEnvironment.getApplication();
		// Done before binding so the later offline-albums request has a downloaded album to
		// report.
		AppRun.downloadAnEpisodeOf(home, "1100000000053"); // the user's part: one downloaded episode

		// the system starts the AutoService the app asked for, and the plugin binds it
		Intent start;
		// Started services queue up in order; this drains them until the AutoService intent, which
		// must be somewhere in the queue.
		do {
			start = shadowOf(app).getNextStartedService();
		} while (!AutoService.class.getName().equals(start.getComponent().getClassName()));
		// Built with the app's own start intent so onStartCommand and onBind see the extras the
		// app sent.
		AutoService service = Robolectric.buildService(AutoService.class, start).create().startCommand(0, 1).get();
		Messenger toApp = new Messenger(service.onBind(start));
		// Replies are handled on the main looper, so they run only while AppRun.pump idles it,
		// inside each send's wait.
		Messenger plugin = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				print(msg);
			}
		});

		Bundle init = new Bundle();
		init.putString(AutoConstants.KEY_APP_ID, "car-app");
		init.putString(AutoConstants.KEY_SECRET_KEY, "car-secret");
		init.putString(AutoConstants.KEY_CAR_ID, "car-1");
		// INIT comes first and LAUNCHED_OK second, following the handshake; the radio list is
		// requested before PLAY_SOMEONE because the play bundle is built from radios.
		send(toApp, plugin, AutoConstants.WHAT_AUTOSERVICE_INIT, init);
		send(toApp, plugin, AutoConstants.WHAT_AUTOSERVICE_LAUNCHED_OK, null);
		send(toApp, plugin, AutoConstants.WHAT_AUTOSERVICE_REQUEST_RADIOLIST, null);
		Bundle play = new Bundle();
		play.putLong(AutoConstants.KEY_RADIO_ID, radios.get(0).getRadioId());
		play.putString(AutoConstants.KEY_RADIO_NAME, radios.get(0).getRadioName());
		send(toApp, plugin, AutoConstants.WHAT_AUTOSERVICE_PLAY_SOMEONE, play);
		send(toApp, plugin, AutoConstants.WHAT_AUTOSERVICE_PAUSE, null);
		send(toApp, plugin, AutoConstants.WHAT_SYNC_DATA_REQUEST, null);
		send(toApp, plugin, AutoConstants.WHAT_AUTOSERVICE_REQUEST_OFFALBUMS, null);
	}


	private static void send(Messenger to, Messenger replyTo, int what, Bundle data) throws Exception {
		System.out.println("plugin sends 0x" + Integer.toHexString(what) + (data == null ? "" : " " + data));
		Message msg = Message.obtain(null, what);
		msg.replyTo = replyTo;
		if (data != null) {
			msg.setData(data);
		}
		to.send(msg);
		// Two simulated seconds let the service's handler, network calls and replies finish before
		// the next message is sent.
		AppRun.pump(2000);
	}

	private void print(Message msg) {
		Bundle data = msg.getData();
		// Set before any read so the SDK's parcelled types can be rebuilt from the bundle.
		data.setClassLoader(AutoConstants.class.getClassLoader());
		StringBuilder text = new StringBuilder("  plugin got 0x" + Integer.toHexString(msg.what));
		// For the launching and sync replies arg1 carries the state, and for progress arg1 and
		// arg2 carry the pair; other codes print only their hex code and bundle items.
		if (msg.what == AutoConstants.WHAT_AUTOCLIENT_LAUNCHING) {
			text.append(msg.arg1 == AutoConstants.YES_LAUNCHING_CLIENT ? " launching: yes" : " launching: no");
		} else if (msg.what == AutoConstants.WHAT_AUTOCLIENT_UPDATE_PROGRESS) {
			text.append(" progress ").append(msg.arg1).append('/').append(msg.arg2);
		} else if (msg.what == AutoConstants.WHAT_SYNC_DATA_TO_PLUGIN) {
			text.append(msg.arg1 == AutoConstants.PLAYING_STATE ? " playing" : " paused");
		} else if (msg.what == AutoConstants.STATE_ON_PREPARING) {
			text.append(" preparing");
		} else if (msg.what == AutoConstants.STATE_ON_PLAYING) {
			text.append(" playing");
		} else if (msg.what == AutoConstants.STATE_ON_PAUSED) {
			text.append(" paused");
		}
		for (String key : data.keySet()) {
			Object value = data.get(key);
			// List values, such as the radio list, are walked item by item; a single value is
			// wrapped so the same loop handles it.
			for (Object item : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
				if (item instanceof RadioInfo) {
					radios.add((RadioInfo) item);
					text.append("\n    radio ").append(((RadioInfo) item).getRadioId()).append(' ').append(((RadioInfo) item).getRadioName());
				} else if (item instanceof AudioInfo) {
					AudioInfo audio = (AudioInfo) item;
					text.append("\n    audio ").append(audio.getAudioId()).append(' ').append(audio.getAudioName())
							.append(" (").append(audio.getRadioName()).append(")");
				} else if (item instanceof DownloadAlbumInfo) {
					DownloadAlbumInfo album = (DownloadAlbumInfo) item;
					text.append("\n    album ").append(album.getAlbumId()).append(' ').append(album.getAlbumName())
							.append(", ").append(album.getTotalCount()).append(" downloaded");
				}
			}
		}
		System.out.println(text);
	}
}
