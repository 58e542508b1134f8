/*
 * Checks statistics end to end. Opening two Home tabs and tapping Listen must send their page and
 * event codes to the server's t.gif log and send a play report, all under the session id
 * SessionTracker gives. The sent helper keeps only this session's records, and codes pulls their
 * eventcode values. A second test throws from a worker thread and looks for the crash event in
 * EventStore.
 */
package com.beltevel.myradio.pelvolio.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.FlashActivity;
import com.beltevel.myradio.pelvolio.home.HomeIndexFragment;
import com.beltevel.myradio.pelvolio.home.RecommendFragment;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

	@Test
	public void openedScreensAndAPlayedItemReachTheServerAndLeaveTheStore() throws Exception {
		FragmentActivity home = (FragmentActivity) AppRun.startApp();
		// The session id is captured so that server records from other sessions are filtered out.
		String session = SessionTracker.getInstance(home).getSessionId();
		openTab(home, 2); // my radios: page 200001
		openTab(home, 0); // recommended: page 200005
		HomeIndexFragment index = (HomeIndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		View page = null;
		// The Recommend page is found among the index's child fragments. If there is none, page
		// stays null.
		for (Fragment f : index.getChildFragmentManager().getFragments()) {
			if (f instanceof RecommendFragment) {
				page = f.getView();
			}
		}
		ListView list = ((PullToRefreshPinnedSectionListView) page.findViewById(R.id.list)).getRefreshableView();
		// Clicks the first row that has a Listen button and skips rows without one.
		for (int i = 0; i < list.getChildCount(); i++) {
			View listen = list.getChildAt(i).findViewById(R.id.tv_try_listen);
			if (listen != null) {
				listen.performClick(); // "Listen" on Morning Briefing: event 300010, then its first episode plays
				break;
			}
		}
		// containsAll ignores order and duplicates, so these four codes may arrive in any order
		// and among others.
		List<String> expected = Arrays.asList("200001", "200005", "300010", "101013");
		// Up to 600 rounds of 100 ms. Each round runs any started StatisticsService so that queued
		// events get uploaded, until all codes and at least one play report have arrived.
		for (int i = 0; i < 600 && !(codes(sent("t.gif", session)).containsAll(expected) && sent("play/report", session).size() > 0); i++) {
			AppRun.runStarted(StatisticsService.class);
			AppRun.pump(100);
		}
		assertTrue(codes(sent("t.gif", session)).containsAll(expected));
		// The first play report's data is the id of the episode that Listen started.
		assertEquals("1000000101", sent("play/report", session).get(0).get("data"));
		// A playback event with code 200001 that has reached the server must no longer be in the
		// local store. Other events are not checked.
		for (StatisticEvent stored : EventStore.getInstance(RuntimeEnvironment.getApplication()).loadEvents()) {
			assertTrue(!(stored instanceof PlaybackEvent) || !"200001".equals(((PlaybackEvent) stored).getEventCode()));
		}
	}

	@Test
	public void anUncaughtExceptionIsStoredAsACrashEvent() throws Exception {
		AppRun.startServer();
		// The app's launch screen is set up before the worker throws, so the crash happens in a
		// started app.
		Robolectric.buildActivity(FlashActivity.class).setup();
		Thread worker = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("worker broke");
			}
		});
		worker.start();
		// join returns only after the dying thread has run its uncaught-exception handling, so the
		// store is read afterwards.
		worker.join();
		// Starts empty so that a missing event fails the contains check instead of throwing. If
		// several crash events match, the last one wins.
		String stored = "";
		for (StatisticEvent event : EventStore.getInstance(RuntimeEnvironment.getApplication()).loadEvents()) {
			if (event instanceof MessageEvent && "999999".equals(((MessageEvent) event).getEventCode())) {
				stored = ((MessageEvent) event).getMessage();
			}
		}
		assertTrue(stored.contains("IllegalStateException: worker broke"));
	}

	private static void openTab(FragmentActivity home, int tab) {
		View button = home.findViewById(HomeIndexFragment.radioIds[tab]);
		button.setPressed(true);
		button.performClick();
		// One second of looper time lets the tab's content load and its page code be queued.
		AppRun.pump(1000);
	}

	/** What the server got of a kind in one session. */
	private static List<Map<String, String>> sent(String kind, String session) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		for (Map<String, String> s : AppRun.server.getStatistics(kind)) {
			// Records without a sessionid are skipped, because equals(null) is false.
			if (session.equals(s.get("sessionid"))) {
				out.add(s);
			}
		}
		return out;
	}

	private static List<String> codes(List<Map<String, String>> sent) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> s : sent) {
			// A record without eventcode adds a null entry.
			out.add(s.get("eventcode"));
		}
		return out;
	}
}
