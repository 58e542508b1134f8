package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.util.IntentLauncher;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The radio detail page, opened by the app's own link to a radio (a splash or push tap), which auto-plays. */
@RunWith(RobolectricTestRunner.class)
public class RadioDetailFragmentTest {

	private FragmentActivity home;
	private View page;
	private ListView list;

	private void openByLink(String radioId, String type) throws Exception {
		AppRun.startServer();
		Application app = RuntimeEnvironment.getApplication();
		IntentLauncher.openRadio(app, radioId, type);
		home = Robolectric.buildActivity(HomeActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		AppRun.pump(3000);
		page = home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG).getView();
		list = ((PullToRefreshPinnedSectionListView) page.findViewById(R.id.sticky_list)).getRefreshableView();
	}

	@Test
	public void albumShowsInfoPagesInBothOrdersAndPlaysTheTappedRow() throws Exception {
		openByLink("1100000000052", "0");
		assertTrue(AppRun.texts(page).containsAll(Arrays.asList("Morning Briefing", "Host: Anna Lee、Tom Berg", "in Headlines")));
		Spanned category = (Spanned) ((TextView) page.findViewById(R.id.radio_detail_header_category)).getText();
		assertEquals(0xFFC0392B, category.getSpans(3, 4, ForegroundColorSpan.class)[0].getForegroundColor());
		// the link played the first episode, marked in its row
		assertEquals("Briefing 1: Rail strike", PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioName());
		assertEquals(View.VISIBLE, marker("Ep. 1 Briefing 1: Rail strike"));
		// ten a page; newest first from page 1 again after the order switch
		assertEquals(10, count());
		assertEquals("Ep. 12 Briefing 12: Sport", lastAfterScrolling());
		MyRadioFragmentTest.row(list, "Oldest first").findViewById(R.id.btn_order).performClick();
		AppRun.pump(2000);
		assertEquals("Ep. 12 Briefing 12: Sport", title(0));
		assertEquals("Ep. 1 Briefing 1: Rail strike", lastAfterScrolling());
		// a tapped row plays from its index and takes the marker
		View row = MyRadioFragmentTest.row(list, "Ep. 11 Briefing 11: Weather");
		list.performItemClick(row, list.getPositionForView(row), 0);
		AppRun.pump(1000);
		assertEquals("Briefing 11: Weather", PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioName());
		assertEquals(View.VISIBLE, marker("Ep. 11 Briefing 11: Weather"));
		assertEquals(View.INVISIBLE, marker("Ep. 1 Briefing 1: Rail strike"));
		View download = MyRadioFragmentTest.row(list, "Ep. 10 Briefing 10: Markets").findViewById(R.id.img_download);
		download.performClick();
		assertTrue(DownloadListManager.getInstance(home).hasItem("1000000110"));
		assertFalse(download.isEnabled());
	}

	@Test
	public void liveRadioListsProgrammesBatchByBatchAndPlaysTheTappedOne() throws Exception {
		openByLink("1200000000001", "3");
		assertEquals("Early news", PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioName());
		// the next batch (by the clock id of the last) follows when the last programme comes into view
		assertEquals(3, count());
		assertEquals("Night desk", lastAfterScrolling());
		assertEquals("Afternoon talk", title(3));
		View row = MyRadioFragmentTest.row(list, "Noon report");
		list.performItemClick(row, list.getPositionForView(row), 0);
		AppRun.pump(1000);
		assertEquals("Noon report", PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioName());
	}

	private int marker(String title) {
		return MyRadioFragmentTest.row(list, title).findViewById(R.id.view_cur_playing).getVisibility();
	}

	/** Scrolls to the last episode (which loads the next page) and returns the then last episode's title. */
	private String lastAfterScrolling() {
		list.setSelection(list.getCount() - 2); // the footer takes no selection
		AppRun.pump(2000);
		return title(count() - 1);
	}

	private int count() {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() - 1;
	}

	/** The title of episode i, below the header rows and the sort bar. */
	private String title(int i) {
		int pos = list.getHeaderViewsCount() + 1 + i;
		list.setSelection(pos);
		AppRun.pump(100);
		return ((TextView) list.getChildAt(pos - list.getFirstVisiblePosition()).findViewById(R.id.tv_audio_title)).getText().toString();
	}
}
