package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {

	private FragmentActivity home;

	@Test
	public void queuedProgramsOfTwoAlbumsDownloadToFiles() throws Exception {
		home = (FragmentActivity) AppRun.startApp();
		queueFirstRow("1100000000052");
		queueFirstRow("1100000000054");
		for (int i = 0; i < 50 && DownloadListManager.getInstance(home).getFinishedCount() < 2; i++) {
			AppRun.pump(200);
		}
		List<DownloadItem> done = DownloadListManager.getInstance(home).getFinishedItems();
		for (DownloadItem item : done) {
			System.out.println(item + " " + item.getPlayItem().getOfflinePlayUrl() + " " + new File(item.getPlayItem().getOfflinePlayUrl()).length());
		}
		assertEquals(2, done.size());
	}

	/** Opens an album's detail page the way the app does and taps the first row's download icon. */
	private void queueFirstRow(String radioId) {
		Bundle args = new Bundle();
		args.putString("KEY_RADIO_ID", radioId);
		args.putString("KEY_RESOURCE_TYPE", "0");
		FragmentNavigator.replaceFragment(home, RadioDetailFragment.TAG, args);
		AppRun.pump(2000);
		Fragment detail = home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG);
		System.out.println(AppRun.texts(detail.getView()));
		View icon = detail.getView().findViewById(R.id.img_download);
		assertTrue(icon.isEnabled());
		icon.performClick();
		AppRun.pump(500);
		home.onBackPressed();
		AppRun.pump(500);
	}
}
