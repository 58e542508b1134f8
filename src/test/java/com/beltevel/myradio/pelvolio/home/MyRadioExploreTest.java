package com.beltevel.myradio.pelvolio.home;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyRadioExploreTest {
	FragmentActivity home;

	static void pull(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 50; y <= 450; y += 50)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
	}

	static void dump(String n, ListView list) {
		System.out.println(n + " count " + list.getCount() + " headers " + list.getHeaderViewsCount() + " first " + list.getFirstVisiblePosition());
		for (int i = 0; i < list.getChildCount(); i++) System.out.println("  row " + (i + list.getFirstVisiblePosition()) + " " + AppRun.texts(list.getChildAt(i)));
	}

	static View row(ListView list, String text) {
		for (int pos = 0; pos < list.getCount(); pos++) {
			list.setSelection(pos);
			AppRun.pump(100);
			View v = list.getChildAt(pos - list.getFirstVisiblePosition());
			if (v != null && AppRun.texts(v).contains(text)) return v;
		}
		return null;
	}

	RadioDetailFragment open(ListView list, String text) {
		View v = row(list, text);
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, pos);
		AppRun.pump(2000);
		return (RadioDetailFragment) home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG);
	}

	RadioDetailFragment openRow(ListView list, int pos) {
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		AppRun.pump(2000);
		return (RadioDetailFragment) home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG);
	}

	@Test
	public void explore() throws Exception {
		home = (FragmentActivity) AppRun.startApp();
		RadioButton tab = (RadioButton) home.findViewById(R.id.radio_index_my_radio);
		tab.setPressed(true);
		tab.performClick();
		AppRun.pump(2000);
		HomeIndexFragment index = (HomeIndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		MyRadioFragment my = null;
		for (Fragment f : index.getChildFragmentManager().getFragments()) if (f instanceof MyRadioFragment) my = (MyRadioFragment) f;
		PullToRefreshPinnedSectionListView ptr = (PullToRefreshPinnedSectionListView) my.getView().findViewById(R.id.listview);
		ListView list = ptr.getRefreshableView();
		dump("my", list);
		RadioDetailFragment detail = open(list, "City Radio");
		System.out.println("DETAIL " + AppRun.texts(detail.getView()));
		detail.getView().findViewById(R.id.radio_detail_header_attention).performClick();
		AppRun.pump(500);
		home.onBackPressed();
		AppRun.pump(1000);
		detail = open(list, "Morning Briefing");
		System.out.println("DETAIL " + AppRun.texts(detail.getView()));
		detail.getView().findViewById(R.id.radio_detail_header_attention).performClick();
		AppRun.pump(500);
		home.onBackPressed();
		AppRun.pump(1000);
		pull(ptr);
		AppRun.pump(2000);
		dump("my2", list);
		// listen on row 2
		View row = row(list, "Morning Briefing");
		row.findViewById(R.id.img_listen).performClick();
		AppRun.pump(2000);
		PlayItem item = PlayItemManager.getInstance(home).getCurrentPlayItem();
		System.out.println("PLAYING " + (item == null ? null : item.getAlbumName() + " / " + item.getAudioName()));
		row.findViewById(R.id.layout_download_new).performClick();
		AppRun.pump(2000);
		System.out.println("upd stats " + AppRun.server.getStatistics("album/updatereport"));
		// open detail for album row 2
		detail = open(list, "Morning Briefing");
		ListView dl = ((PullToRefreshPinnedSectionListView) detail.getView().findViewById(R.id.sticky_list)).getRefreshableView();
		dump("detail", dl);
		dl.setSelection(dl.getCount() - 1);
		AppRun.pump(2000);
		dump("detail-more", dl);
		dl.setSelection(0);
		AppRun.pump(500);
		dump("detail-top", dl);
		View bar = dl.getChildAt(2 - dl.getFirstVisiblePosition());
		bar.findViewById(R.id.btn_order).performClick();
		AppRun.pump(2000);
		dump("detail-desc", dl);
		dl.performItemClick(dl.getChildAt(4 - dl.getFirstVisiblePosition()), 4, 4);
		AppRun.pump(2000);
		item = PlayItemManager.getInstance(home).getCurrentPlayItem();
		System.out.println("PLAYING " + (item == null ? null : item.getAlbumName() + " / " + item.getAudioName()));
		for (int i = 0; i < dl.getChildCount(); i++) { View m = dl.getChildAt(i).findViewById(R.id.view_cur_playing); if (m != null) System.out.println(" marker " + (i + dl.getFirstVisiblePosition()) + " " + m.getVisibility()); }
		detail.getView().findViewById(R.id.radio_detail_header_attention).performClick();
		AppRun.pump(500);
		home.onBackPressed();
		AppRun.pump(1000);
		pull(ptr);
		AppRun.pump(2000);
		dump("my3", list);
	}
}
