package com.beltevel.myradio.pelvolio.statistics;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.HomeIndexFragment;
import com.beltevel.myradio.pelvolio.home.RecommendFragment;
import com.beltevel.radioserver.RadioServer;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUploadTest {

	@Test
	public void explore() throws Exception {
		FragmentActivity home = (FragmentActivity) AppRun.startApp();
		RadioServer server = AppRun.server;
		home.findViewById(HomeIndexFragment.radioIds[1]).performClick();
		AppRun.pump(1000);
		home.findViewById(HomeIndexFragment.radioIds[2]).performClick();
		AppRun.pump(1000);
		home.findViewById(HomeIndexFragment.radioIds[0]).performClick();
		AppRun.pump(1000);
		HomeIndexFragment index = (HomeIndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		RecommendFragment rec = null;
		for (Fragment f : index.getChildFragmentManager().getFragments()) if (f instanceof RecommendFragment) rec = (RecommendFragment) f;
		ListView list = ((PullToRefreshPinnedSectionListView) rec.getView().findViewById(R.id.listview)).getRefreshableView();
		System.out.println("count " + list.getCount() + " children " + list.getChildCount());
		for (int i = 0; i < list.getChildCount(); i++) {
			android.view.View b = list.getChildAt(i).findViewById(R.id.tv_try_listen);
			if (b != null) { System.out.println("click row " + i + AppRun.texts(list.getChildAt(i))); b.performClick(); break; }
		}
		AppRun.pump(3000);
		for (int k = 0; k < 10; k++) {
			AppRun.runStarted(StatisticsService.class);
			AppRun.pump(500);
		}
		for (String kind : new String[] {"t.gif", "e.gif", "play/report"}) {
			for (Map<String, String> s : server.getStatistics(kind)) System.out.println("STAT " + s);
		}
	}
}
