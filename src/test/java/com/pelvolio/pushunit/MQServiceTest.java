/*
 * Checks that a retained MQTT message, published on a local broker to a topic named after the
 * app's package, reaches MQService and is recorded as a push statistic. At app start the
 * BindRecorder shadow records each intent the app binds a service with. The test picks the intent
 * for MQService and replays that bind through Robolectric. It then publishes and polls the
 * statistics held by AppRun.server until a matching push event appears.
 */
package com.pelvolio.pushunit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.ServiceConnection;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.pelvolio.statistics.StatisticsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.fusesource.mqtt.client.BlockingConnection;
import org.fusesource.mqtt.client.MQTT;
import org.fusesource.mqtt.client.QoS;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MQServiceTest.BindRecorder.class)
public class MQServiceTest {

	/** Keeps the intents the app binds services with, so that the test can deliver the bind as the system would. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class BindRecorder extends ShadowContextImpl {
		/**
		 * Static, so it outlives each test instance; it is cleared before the app starts so that
		 * only this run's binds are searched.
		 */
		static final List<Intent> bound = new ArrayList<Intent>();

		@Implementation
		@Override
		protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
			bound.add(intent);
			// Recording the intent and then delegating keeps the shadow's usual bind result.
			return super.bindService(intent, connection, flags);
		}
	}

	@Test
	public void aMessagePublishedToTheBrokerReachesMQServiceAndIsRecorded() throws Exception {
		int port = AppRun.startBroker();
		BindRecorder.bound.clear();
		AppRun.startApp();
		Intent bind = null;
		// If the app binds MQService more than once, the last matching intent is kept.
		for (Intent intent : BindRecorder.bound) {
			if (MQService.class.getName().equals(intent.getComponent().getClassName())) {
				bind = intent;
			}
		}
		assertNotNull("the app binds MQService", bind);
		Robolectric.buildService(MQService.class, bind).create().bind(); // the system's part: the bind reaches MQService

		MQTT publisher = new MQTT();
		publisher.setHost("127.0.0.1", port);
		BlockingConnection connection = publisher.blockingConnection();
		connection.connect();
		// The message is published retained at QoS at least once, so the broker keeps it for a
		// subscriber that connects after the publish.
		connection.publish(RuntimeEnvironment.getApplication().getPackageName(), "news".getBytes(), QoS.AT_LEAST_ONCE, true);
		connection.disconnect();

		// Polls at most 600 rounds of pump(100), running StatisticsService each round and stopping
		// as soon as a push event is found.
		for (int i = 0; i < 600 && pushEvents().isEmpty(); i++) {
			AppRun.pump(100);
			AppRun.runStarted(StatisticsService.class);
		}
		assertFalse(pushEvents().isEmpty());
	}

	private static List<Map<String, String>> pushEvents() {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : AppRun.server.getStatistics("t.gif")) {
			// An entry lacking either key gives null for it and is skipped, since the comparison
			// is made on the literal.
			if ("101011".equals(s.get("eventcode")) && "2".equals(s.get("refer"))) { // refer 2: an MQTT message
				out.add(s);
			}
		}
		return out;
	}
}
