/*
 * Builds listening history through the player, then checks the history page. It plays the first
 * radio, swipes to a second and steps back, which records items from two radios. The page lists
 * both radios. A tap on the City Radio entry replays its audio from past the saved position. The
 * clear button and its confirm dialog empty both the page and the history database.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.history.HistoryDbManager;
import com.beltevel.myradio.pelvolio.history.HistoryItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

	@Test
	public void listsItemsOfTwoRadiosReplaysOneAtItsPositionAndClears() throws Exception {
		FragmentActivity home = (FragmentActivity) AppRun.startApp();
		home.findViewById(R.id.img_player).performClick();
		AppRun.pump(1000);
		View player = home.findViewById(R.id.layout_player);
		player.findViewById(R.id.img_play).performClick();
		// Four seconds of playback, so the position recorded later is at least 3000 ms.
		AppRun.pump(4000);
		// leaving an item records it: swipe to the second radio, then step back on it
		((ViewPager) player.findViewById(R.id.playerViewPager)).setCurrentItem(1);
		AppRun.pump(2000);
		player.findViewById(R.id.img_pre).performClick();
		AppRun.pump(1500);
		// The player is closed before the My radios tab is opened.
		player.findViewById(R.id.img_back).performClick();

		MyRadioFragmentTest.openTab(home);
		home.findViewById(R.id.img_history).performClick();
		AppRun.pump(1000);
		ListView list = (ListView) home.findViewById(R.id.listView);
		List<String> rows = AppRun.texts(list);
		assertTrue(rows.toString(), rows.contains("From: City Radio") && rows.contains("From: Pop Countdown"));

		List<HistoryItem> history = HistoryDbManager.getInstance(home).getRecentHistory();
		// The row tapped is the index of the City Radio entry in the order getRecentHistory
		// returns.
		int row = history.get(0).getRadioTitle().equals("City Radio") ? 0 : 1;
		long saved = history.get(row).getPlayedTime();
		assertTrue(saved >= 3000);
		shadowOf(list).performItemClick(row);
		AppRun.pump(2500);
		PlayItem playing = PlayItemManager.getInstance(home).getCurrentPlayItem();
		assertEquals("Early news", playing.getAudioName());
		// it went on from where it was left, not from the start
		assertTrue(playing.getPosition() + " " + saved, playing.getPosition() > saved);

		home.findViewById(R.id.tv_clear).performClick();
		// Clearing asks first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.pump(300);
		assertTrue(AppRun.texts(home.findViewById(R.id.layout_content_exclude_title)).contains("No listening history"));
		assertTrue(HistoryDbManager.getInstance(home).getRecentHistory().isEmpty());
	}
}
