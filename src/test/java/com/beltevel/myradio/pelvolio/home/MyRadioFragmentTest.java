package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The My radios tab, from the start: follow two radios on their pages, see them listed, play, download, unfollow. */
@RunWith(RobolectricTestRunner.class)
public class MyRadioFragmentTest {

	private FragmentActivity home;
	private PullToRefreshPinnedSectionListView pullView;
	private ListView list;

	@Test
	public void followedRadiosAreListedPlayedDownloadedAndUnfollowed() throws Exception {
		// a finger on the screen puts the window in touch mode, where the list shows its pull header
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		home = (FragmentActivity) AppRun.startApp();
		pullView = (PullToRefreshPinnedSectionListView) openTab(home).findViewById(R.id.listview);
		list = pullView.getRefreshableView();
		// a new user gets recommended radios; each row opens its page, where the header follows it
		toggleFollowOnPage("Morning Briefing");
		toggleFollowOnPage("City Radio");
		refresh();
		assertTrue(myRadios().contains("Morning Briefing") && myRadios().contains("City Radio"));

		View row = row(list, "Morning Briefing");
		row.findViewById(R.id.img_listen).performClick();
		AppRun.pump(1000);
		assertEquals("Morning Briefing", PlayItemManager.getInstance(home).getCurrentPlayItem().getAlbumName());
		row.findViewById(R.id.layout_download_new).performClick();
		AppRun.pump(2000);
		// the album's two new episodes (11 and 12) are queued
		assertTrue(DownloadListManager.getInstance(home).hasItem("1000000111"));
		assertTrue(DownloadListManager.getInstance(home).hasItem("1000000112"));

		toggleFollowOnPage("City Radio");
		refresh();
		assertFalse(myRadios().contains("City Radio"));
		assertTrue(myRadios().contains("Morning Briefing"));

		home.findViewById(R.id.img_history).performClick();
		AppRun.pump(500);
		assertNotNull(home.getSupportFragmentManager().findFragmentByTag(HistoryFragment.TAG));
	}

	/** Opens the radio's page from its row, taps the header's follow button and comes back. */
	private void toggleFollowOnPage(String name) {
		View v = row(list, name);
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, pos);
		AppRun.pump(1500);
		Fragment page = home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG);
		assertEquals(name, ((TextView) page.getView().findViewById(R.id.tv_title)).getText().toString());
		page.getView().findViewById(R.id.radio_detail_header_attention).performClick();
		AppRun.pump(500);
		home.onBackPressed();
		AppRun.pump(500);
	}

	/** The names of the followed radios (rows with a listen button), top to bottom. */
	private List<String> myRadios() {
		List<String> names = new ArrayList<String>();
		for (int pos = 0; pos < list.getCount(); pos++) {
			list.setSelection(pos);
			AppRun.pump(100);
			View v = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (v != null && v.findViewById(R.id.img_listen) != null) {
				names.add(((TextView) v.findViewById(R.id.tv_radio_title)).getText().toString());
			}
		}
		return names;
	}

	/** Pulls the list down from its top past the refresh point and lets go. */
	private void refresh() {
		list.setSelection(0);
		AppRun.pump(100);
		long t = SystemClock.uptimeMillis();
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 450; y += 50) {
			pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullView.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
		AppRun.pump(1500);
	}

	/** Taps the My radios tab (a finger press, as the tab bar wants) and returns the tab's page. */
	static View openTab(FragmentActivity home) {
		RadioButton tab = (RadioButton) home.findViewById(R.id.radio_index_my_radio);
		tab.setPressed(true);
		tab.performClick();
		AppRun.pump(1000);
		Fragment index = home.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		for (Fragment page : index.getChildFragmentManager().getFragments()) {
			if (page instanceof MyRadioFragment) {
				return page.getView();
			}
		}
		return null;
	}

	/** Scrolls the list until a row shows the text; null when none does. */
	static View row(ListView list, String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			list.setSelection(pos);
			AppRun.pump(100);
			View v = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (v != null && AppRun.texts(v).contains(text)) {
				return v;
			}
		}
		return null;
	}
}
