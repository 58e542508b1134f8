/*
 * Drives sharing from the player and from web pages. Each share taps a share button, then picks a
 * target in the share dialog by its grid position. The test reads the request the SDK class
 * recorded and checks it: WeChat music, webpage or image, QQ and Qzone bundles, or a Weibo status,
 * against the current play item or the page. openPlayer must run first, because current, next and
 * share use the home and player fields it sets. After each test, the static fields the SDK classes
 * record into are reset so that nothing carries over.
 */
package com.beltevel.myradio.pelvolio.util.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.PlayItemManager;
import com.beltevel.myradio.pelvolio.home.ShareWeiboActivity;
import com.beltevel.myradio.pelvolio.home.WebAcitvity;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.weibo.WeiboAuthActivity;
import com.beltevel.myradio.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;
import com.sina.weibo.sdk.openapi.legacy.StatusesAPI;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the player's and the web page's share buttons, through ShareDialog and ShareAPI to the stand-in SDKs. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	// the targets in the order the share dialog lists them
	private static final int WEIBO = 0, WECHAT = 1, MOMENTS = 2, QQ = 3, QZONE = 4;
	/**
	 * Set by openPlayer and reused by current, next and weiboPage.
	 */
	private Activity home;
	private View player;

	@After
	public void resetStandIns() {
		// Set back to installed because one test switches WeChat off.
		WXAPIFactory.wxAppInstalled = true;
		WXAPIFactory.lastReq = null;
		WeiboShareSDK.lastRequest = null;
		Tencent.lastShareParams = null;
		StatusesAPI.lastStatus = null;
		FriendshipsAPI.pendingListener = null;
	}

	@Test
	public void wechatAndMomentsGetEachItemAndTheServerGetsTheReport() throws Exception {
		// Counts existing share reports first, so the later +2 counts only this test's shares.
		int reports = openPlayer();
		PlayItem first = current();
		share(WECHAT);
		assertMusic(first, SendMessageToWX.Req.WXSceneSession);
		PlayItem second = next();
		share(MOMENTS);
		assertMusic(second, SendMessageToWX.Req.WXSceneTimeline);
		// Each share to WeChat or Moments adds one sharereport on the server.
		assertEquals(reports + 2, AppRun.server.countStatistics("sharereport"));

		// WeChat answers through WXEntryActivity
		Intent answer = new Intent(home, WXEntryActivity.class).putExtra(SendAuth.KEY_ERR_CODE, 0);
		// With error code 0, WXEntryActivity finishes as soon as it is created and toasts
		// "Shared".
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).create().get().isFinishing());
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.wxAppInstalled = false;
		// Cleared so that the null check below proves no request was sent while WeChat is missing.
		WXAPIFactory.lastReq = null;
		share(WECHAT);
		assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
		assertNull(WXAPIFactory.lastReq);
	}

	@Test
	public void qqAndQzoneGetEachItem() throws Exception {
		openPlayer();
		PlayItem first = current();
		share(QQ);
		Bundle qq = Tencent.lastShareParams;
		assertEquals(first.getShareUrl(), qq.getString("targetUrl"));
		assertTrue(qq.getString("title").endsWith(first.getAudioName()));
		// The audio URL ends with "/" plus the audio id plus ".wav". For example, id 42 gives
		// ".../42.wav".
		assertTrue(qq.getString("audio_url").endsWith("/" + first.getAudioId() + ".wav"));
		assertEquals(first.getAlbumPic(), qq.getString("imageUrl"));

		PlayItem second = next();
		share(QZONE);
		Bundle qzone = Tencent.lastShareParams;
		assertEquals(second.getShareUrl(), qzone.getString("targetUrl"));
		assertTrue(qzone.getString("title").endsWith(second.getAudioName()));
		// Qzone takes imageUrl as a list, and its first entry is the album picture.
		assertEquals(second.getAlbumPic(), qzone.getStringArrayList("imageUrl").get(0));
	}

	@Test
	public void weiboPageSignsInFirstThenPostsEachItemAndFollows() throws Exception {
		openPlayer();
		PlayItem first = current();
		share(WEIBO);
		ShareWeiboActivity page = weiboPage();
		// The box is ticked before sending. Further down, a follow call is pending after the post.
		page.findViewById(R.id.check_box).performClick();
		page.findViewById(R.id.tv_send).performClick();
		// no Weibo token yet: the sign-in page comes first, then the post goes out
		Intent signIn = shadowOf(page).getNextStartedActivityForResult().intent;
		Activity auth = Robolectric.buildActivity(WeiboAuthActivity.class, signIn).setup().get();
		Bundle token = new Bundle();
		token.putString("uid", "5001");
		token.putString("access_token", "weibo-token");
		token.putString("expires_in", "3600");
		// The SSO listener delivers the token. The sign-in activity must then end with RESULT_OK.
		SsoHandler.pendingListener.onComplete(token);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		// Handing the result back to the share page makes it post the status.
		shadowOf(page).receiveResult(signIn, Activity.RESULT_OK, null);
		assertPost(first);
		assertNotNull(FriendshipsAPI.pendingListener);
		// A successful status answer toasts "Shared" and finishes the share page.
		StatusesAPI.pendingListener.onComplete("{}");
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());

		PlayItem second = next();
		share(WEIBO);
		// The token is stored by now, so send posts at once without signing in. The box is not
		// ticked this time.
		weiboPage().findViewById(R.id.tv_send).performClick();
		assertPost(second);
	}

	@Test
	public void webPageSharesItsLinkAndKlshareLinksShareTheirImage() throws Exception {
		AppRun.startServer();
		Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
		String pageUrl = AppRun.server.getBaseUrl() + "/h5/spring.html";
		WebAcitvity.start(launcher, pageUrl, false, null, "", true);
		// The intent WebAcitvity.start sent from the bare launcher is used to build the web page.
		Activity web = Robolectric.buildActivity(WebAcitvity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.webview_content);
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Spring festival");

		web.findViewById(R.id.img_share).performClick();
		tapTarget(WECHAT);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals("Spring festival", req.message.title);
		assertEquals(pageUrl, ((WXWebpageObject) req.message.mediaObject).webpageUrl);

		String image = AppRun.server.getBaseUrl().replace("http://", "klshare://") + "/img/poster/share.jpg";
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, image + "?type=2");
		// Waits up to 50 rounds of 100 ms for a request different from the webpage share.
		for (int i = 0; i < 50 && WXAPIFactory.lastReq == req; i++) {
			AppRun.pump(100);
		}
		req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// The image is shared from a local file that must not be empty.
		assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).length() > 0);

		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, image + "?type=0");
		// Waits until the Weibo share request has been recorded.
		for (int i = 0; i < 50 && WeiboShareSDK.lastRequest == null; i++) {
			AppRun.pump(100);
		}
		assertTrue(WeiboShareSDK.lastRequest.multiMessage.imageObject.imagePath.endsWith("/share.jpg"));
	}

	/** Starts the app, opens the player from the Recommend tab, plays; answers how many share reports the server had. */
	private int openPlayer() throws Exception {
		home = AppRun.startApp();
		home.findViewById(R.id.img_player).performClick();
		AppRun.pump(1000);
		player = home.findViewById(R.id.layout_player);
		player.findViewById(R.id.img_play).performClick();
		AppRun.pump(2000);
		// The player has played for two seconds of looper time before the baseline count is taken.
		return AppRun.server.countStatistics("sharereport");
	}

	private PlayItem current() {
		return PlayItemManager.getInstance(home).getCurrentPlayItem();
	}

	private PlayItem next() {
		// Taps next and asserts the current audio id changed, so the two shares carry different
		// items.
		long before = current().getAudioId();
		player.findViewById(R.id.img_next).performClick();
		AppRun.pump(2000);
		assertNotEquals(before, current().getAudioId());
		return current();
	}

	private void share(int target) {
		player.findViewById(R.id.img_share).performClick();
		tapTarget(target);
	}

	private static void tapTarget(int target) {
		// Pumps before picking, so the share dialog is the latest one shown, and pumps after, so
		// the request is sent.
		AppRun.pump(300);
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview_share)).performItemClick(null, target, 0);
		AppRun.pump(1000);
	}

	private static void assertMusic(PlayItem item, int scene) {
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		WXMusicObject music = (WXMusicObject) req.message.mediaObject;
		assertEquals(scene, req.scene);
		// The title contains the audio name. musicUrl is the share URL and the data URL ends with
		// the audio's .wav file.
		assertTrue(req.message.title.contains(item.getAudioName()));
		assertEquals(item.getShareUrl(), music.musicUrl);
		assertTrue(music.musicDataUrl.endsWith("/" + item.getAudioId() + ".wav"));
	}

	private ShareWeiboActivity weiboPage() {
		// Builds the Weibo share page from the intent that Home started.
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(ShareWeiboActivity.class, intent).setup().get();
	}

	private static void assertPost(PlayItem item) {
		// The status text is the failure message, so a mismatch shows what was posted.
		assertTrue(StatusesAPI.lastStatus, StatusesAPI.lastStatus.contains(item.getAudioName()));
		assertTrue(StatusesAPI.lastStatus.contains(item.getShareUrl()));
		assertEquals(item.getAlbumPic(), StatusesAPI.lastImageUrl);
	}
}
