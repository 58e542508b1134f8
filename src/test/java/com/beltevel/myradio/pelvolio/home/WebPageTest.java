/*
 * Drives the H5 web views in Home and in the standalone web activity against the local server. It
 * checks the URL each one loads, the cookies set for it, and that outside links go to the browser.
 * It also checks that calls on the page's kaolaApi bridge act in the app: opening a radio, playing
 * an audio and pausing it. One test checks that the share button shows only on a page opened for
 * sharing, and that sharing it to WeChat sends the page's URL.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.web.JavascriptBridge;
import com.beltevel.myradio.user.LoginTest;
import com.beltevel.myradio.user.UserManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The H5 pages: loaded from the replacement server with the app's cookies, their kaolaApi calls act in the app. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

	@Before
	public void playerOfThisTest() throws Exception {
		// Runs before each test, so the player whose isPlaying the asserts read belongs to this
		// test.
		AppRun.forget(PlayerManager.class);
	}

	/**
	 * Reads the whole body as one UTF-8 string. The \A delimiter matches only at the start of
	 * input, so next() returns everything. An empty body makes next() throw.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	@Test
	public void searchResultFromThePagePlaysThatAudioAndThePagePausesIt() throws Exception {
		FragmentActivity home = (FragmentActivity) AppRun.startApp();
		home.findViewById(R.id.img_search).performClick();
		AppRun.pump(500);
		// The search page sits in the fragment tagged WebViewFragment.TAG2, and its view holds the
		// WebView with id web.
		WebView web = (WebView) home.getSupportFragmentManager().findFragmentByTag(WebViewFragment.TAG2).getView().findViewById(R.id.web);
		ShadowWebView page = shadowOf(web);
		assertEquals(AppRun.server.getBaseUrl() + "/apph5/3.2/search.html", page.getLastLoadedUrl());
		// a link to an outside site opens in the browser, out of the page's kaolaApi
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/"));
		// The outside link is handed to an activity whose data is that URL, and the load is
		// overridden rather than done in place.
		assertEquals("http://www.example.com/", shadowOf(home).getNextStartedActivity().getDataString());
		// The page's cookie carries the guest id as udid.
		assertTrue(CookieManager.getInstance().getCookie(page.getLastLoadedUrl())
				.contains("udid=" + UserManager.getInstance(home).getGuestId(home)));

		// the user searches; the page lists the results, the user taps a programme
		String results = get(page.getLastLoadedUrl() + "?words=Briefing");
		// In the markup, a second argument of '0' marks a radio result and '1' an audio result.
		// The test shows this below: '0' opens the radio page and '1' plays the audio.
		Matcher radio = Pattern.compile("onSearchResultPlayClick\\('(\\d+)','0'").matcher(results);
		Matcher result = Pattern.compile("onSearchResultPlayClick\\('(\\d+)','1'").matcher(results);
		assertTrue(radio.find() && result.find());
		// The bridge object registered under kaolaApi is called directly, just as the page's
		// script would call it.
		JavascriptBridge api = (JavascriptBridge) page.getJavascriptInterface("kaolaApi");
		api.onSearchResultPlayClick(radio.group(1), "0", false);
		AppRun.pump(500);
		assertTrue(home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG).isVisible());
		api.onSearchResultPlayClick(result.group(1), "1", true);
		PlayerManager player = PlayerManager.getInstance(home);
		// Waits up to 50 rounds of 100 ms for playback to start.
		for (int i = 0; i < 50 && !player.isPlaying(); i++) {
			AppRun.pump(100);
		}
		// The current play item must be the audio whose id the page passed.
		assertEquals(Long.parseLong(result.group(1)), PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioId());
		assertTrue(player.isPlaying());

		// Pausing through the bridge must stop the player.
		api.onPlayerPause();
		AppRun.pump(300);
		assertFalse(player.isPlaying());
	}

	@Test
	public void onlyAPageOpenedForSharingShowsTheShareButton() throws Exception {
		FragmentActivity home = SettingFragmentTest.openSettings();
		home.findViewById(R.id.account_setting_layout).performClick();
		// The account row opens a page that is not for sharing, so its share button is gone.
		assertEquals(View.GONE, LoginTest.started(WebAcitvity.class).findViewById(R.id.img_share).getVisibility());

		// The tab is pressed before it is clicked, the same way openTab in StatisticsUploadTest
		// does it.
		View allTab = home.findViewById(HomeIndexFragment.radioIds[1]);
		allTab.setPressed(true);
		allTab.performClick();
		AppRun.pump(1000);
		BrowseTest.banner((ViewPager) home.findViewById(R.id.pager_banner), "4").performClick(); // the web page banner
		WebAcitvity banner = LoginTest.started(WebAcitvity.class);
		WebView web = (WebView) banner.findViewById(R.id.webview_content);
		// The title is delivered by hand through the chrome client, since no page is rendered.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Spring festival");
		View share = banner.findViewById(R.id.img_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		AppRun.pump(300);
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_share)).performItemClick(null, 1, 0); // WeChat
		AppRun.pump(1000);
		// WXAPIFactory.lastReq holds the last request sent to WeChat. A web page is sent as a
		// WXWebpageObject carrying the page URL.
		WXWebpageObject page = (WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.mediaObject;
		assertEquals(AppRun.server.getBaseUrl() + "/h5/spring.html", page.webpageUrl);
	}

	@Test
	public void webPageButtonsCloseGoBackAndRefresh() throws Exception {
		FragmentActivity home = SettingFragmentTest.openSettings();
		home.findViewById(R.id.data_package_layout).performClick();
		WebAcitvity activity = LoginTest.started(WebAcitvity.class);
		WebView web = (WebView) activity.findViewById(R.id.webview_content);
		ShadowWebView page = shadowOf(web);
		// The data package row loads the server's /flow/ page, with the install id set as a
		// cookie.
		assertEquals(AppRun.server.getBaseUrl() + "/flow/", page.getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(page.getLastLoadedUrl()).contains("installid="));
		assertTrue(page.getJavascriptInterface("kaolaApi") instanceof JavascriptBridge);

		// a link on the page
		page.getWebViewClient().shouldOverrideUrlLoading(web, AppRun.server.getBaseUrl() + "/feedback.html");
		// A link on the server's own site loads in the same view.
		assertEquals(AppRun.server.getBaseUrl() + "/feedback.html", page.getLastLoadedUrl());
		page.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		// An outside link leaves the last loaded URL unchanged and starts a VIEW intent instead.
		assertEquals(AppRun.server.getBaseUrl() + "/feedback.html", page.getLastLoadedUrl());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());
		page.setCanGoBack(true); // the engine keeps the history
		activity.findViewById(R.id.btn_web_back).performClick();
		// Each button is checked by its counter: one goBack, one reload, and then the activity
		// finishing.
		assertEquals(1, page.getGoBackInvocations());
		activity.findViewById(R.id.btn_web_refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		activity.findViewById(R.id.btn_web_finish).performClick();
		assertTrue(activity.isFinishing());
	}
}
