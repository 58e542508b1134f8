package com.beltevel.myradio.pelvolio.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.app.Dialog;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void explore() throws Exception {
		Activity home = AppRun.startApp();
		assertNotNull(home);
		java.util.ArrayList<View> out = new java.util.ArrayList<View>();
		collect(home.getWindow().getDecorView(), R.id.tv_try_listen, out);
		System.out.println("try-listen buttons: " + out.size());
		out.get(0).performClick();
		AppRun.pump(2000);
		home.findViewById(R.id.img_player).performClick();
		AppRun.pump(2000);
		System.out.println(AppRun.texts(home.findViewById(R.id.layout_player)));
		home.findViewById(R.id.layout_player).findViewById(R.id.img_share).performClick();
		AppRun.pump(500);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog " + d + " " + AppRun.texts(d.getWindow().getDecorView()));
		GridView grid = (GridView) d.findViewById(R.id.gridview_share);
		grid.performItemClick(null, 0, 0);
		AppRun.pump(500);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		System.out.println(req.message.title + " | " + req.message.description + " | " + req.message.mediaObject);
		System.out.println("reports " + AppRun.server.countStatistics("sharereport"));
	}

	private static void collect(View v, int id, java.util.List<View> out) {
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) out.add(v);
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), id, out);
		}
	}
}
