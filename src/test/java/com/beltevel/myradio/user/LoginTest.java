/*
 * Signs in from the Settings account row through the H5 sign-in page's kaolaApi bridge with QQ,
 * Weibo, WeChat and a mobile number. Each SDK callback is fed by hand. The tests check that the
 * uid UserManager stores equals the one the local server answers for that account, and that the
 * account row shows the name. After a QQ or Weibo sign-in, logout must clear the uid and the
 * stored token. Each test drops UserManager and reopens Settings first. started is also used by
 * other tests to open the next started activity.
 */
package com.beltevel.myradio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.SettingFragmentTest;
import com.beltevel.myradio.pelvolio.home.WebAcitvity;
import com.beltevel.myradio.pelvolio.tencent.TencentAuthActivity;
import com.beltevel.myradio.pelvolio.tencent.TokenStore;
import com.beltevel.myradio.pelvolio.web.JavascriptBridge;
import com.beltevel.myradio.pelvolio.weibo.AccessTokenKeeper;
import com.beltevel.myradio.pelvolio.weibo.WeiboAuthActivity;
import com.beltevel.myradio.pelvolio.weixin.WxAccessTokenKeeper;
import com.beltevel.myradio.pelvolio.weixin.WxAuthActivity;
import com.beltevel.myradio.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** QQ and Weibo sign-in from the Settings row through the H5 sign-in page, and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private FragmentActivity home;

	@Before
	public void freshUserOnSettings() throws Exception {
		// UserManager is dropped so that each test starts signed out.
		AppRun.forget(UserManager.class);
		home = SettingFragmentTest.openSettings();
	}

	/** Taps the account row (logged out) and opens the sign-in page it starts; returns the page's kaolaApi. */
	private JavascriptBridge openSignInPage() {
		home.findViewById(R.id.account_setting_layout).performClick();
		WebAcitvity page = started(WebAcitvity.class);
		// Signed out, the account row starts a WebAcitvity on the sign-in page's URL.
		assertEquals("https://m.radio.example/apph5/3.2/signin.html", page.getIntent().getStringExtra("url"));
		return (JavascriptBridge) shadowOf((WebView) page.findViewById(R.id.webview_content)).getJavascriptInterface("kaolaApi");
	}

	/** Starts the activity the app just started, as the system would. */
	public static <T extends Activity> T started(Class<T> type) {
		// getNextStartedActivity consumes the intent, so each call takes the next started
		// activity, then checks its class before building it through setup.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	/** The uid the server gives this account (it answers the same uid for the same account). */
	private static String serverUid(String type, String name) throws Exception {
		// Asks the server's login endpoint directly and reads result.uid, the value the app is
		// expected to have stored.
		return new JSONObject(get(AppRun.server.getBaseUrl() + "/v4/user/login?type=" + type + "&username=" + name))
				.getJSONObject("result").getString("uid");
	}

	private static List<String> shownDialogTitles() {
		List<String> titles = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Only alert dialogs still showing count. String.valueOf turns a null title into
			// "null".
			if (d instanceof AlertDialog && d.isShowing()) {
				titles.add(String.valueOf(shadowOf((AlertDialog) d).getTitle()));
			}
		}
		return titles;
	}

	private List<String> accountRow() {
		return AppRun.texts(home.findViewById(R.id.account_setting_layout));
	}

	private void logout() {
		home.findViewById(R.id.account_setting_layout).performClick();
		// While signed in, the row shows a confirmation dialog, and its positive button logs out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.pump(1000);
		assertEquals("", UserManager.getInstance(home).getUid(home));
		// the device keeps its activation: logout answers only the server's message
		assertNotEquals("10000", UserManager.getInstance(home).getInstallId(home));
		// The row's texts are the failure message, and the row must offer click_login again.
		assertTrue(accountRow().toString(), accountRow().contains(home.getString(R.string.click_login)));
	}

	@Test
	public void qqAndWeiboLoginsStoreTheServersUidAndLogoutClearsIt() throws Exception {

		openSignInPage().onQQLogin();
		started(TencentAuthActivity.class);
		// The login listener gets the token and openid, then the user info listener gives the
		// nickname shown in the row.
		Tencent.loginListener.onComplete(new JSONObject("{\"ret\":0,\"access_token\":\"qq-token\",\"expires_in\":7776000,\"openid\":\"qq-1\"}"));
		AppRun.pump(1000);
		UserInfo.pendingListener.onComplete(new JSONObject("{\"nickname\":\"Lin\",\"figureurl_qq_2\":\"\"}"));
		AppRun.pump(1000);
		// The stored uid must equal the server's answer for the same account type and openid.
		assertEquals(serverUid("3", "qq-1"), UserManager.getInstance(home).getUid(home));
		// After a QQ sign-in, a dialog titled import_confirm is among the dialogs shown.
		assertTrue(shownDialogTitles().contains(home.getString(R.string.import_confirm)));
		assertTrue(accountRow().contains("Lin"));
		logout();
		// Logout also removes the stored QQ token.
		assertNull(TokenStore.loadToken(home));

		openSignInPage().onSinaLogin();
		started(WeiboAuthActivity.class);
		Bundle values = new Bundle();
		values.putString("uid", "2001");
		values.putString("access_token", "wb-token");
		values.putString("expires_in", "86400");
		// The SSO listener gets the Weibo uid and token, then the users listener gives the screen
		// name.
		SsoHandler.pendingListener.onComplete(values);
		AppRun.pump(1000);
		UsersAPI.pendingListener.onComplete("{\"screen_name\":\"Mei\",\"avatar_large\":\"\"}");
		AppRun.pump(1000);
		assertEquals(serverUid("2", "2001"), UserManager.getInstance(home).getUid(home));
		assertTrue(accountRow().contains("Mei"));
		logout();
		// Logout also removes the stored Weibo token.
		assertNull(AccessTokenKeeper.readToken(home));
	}

	@Test
	public void weChatLoginTradesTheCodeForAnOpenidAndStoresTheServersUid() throws Exception {
		openSignInPage().onWeixinLogin();
		started(WxAuthActivity.class);
		// WeChat answers the app's sign-in request with a code, through WXEntryActivity
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "wx-code-1";
		// The answer carries the same state as the sign-in request the app sent.
		resp.state = ((SendAuth.Req) WXAPIFactory.lastReq).state;
		Bundle answer = new Bundle();
		resp.toBundle(answer);
		// The response bundle is delivered as extras of a WXEntryActivity intent, the way WeChat
		// answers.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
		AppRun.pump(1000);
		// The server is asked which openid this code maps to, so the stored token can be compared
		// with it.
		String openId = new JSONObject(get(AppRun.server.getBaseUrl() + "/sns/oauth2/access_token?code=wx-code-1")).getString("openid");
		assertEquals(openId, WxAccessTokenKeeper.readToken(home).getUid());
		assertEquals(serverUid("4", openId), UserManager.getInstance(home).getUid(home));
		assertTrue(shownDialogTitles().contains(home.getString(R.string.import_confirm)));
	}

	@Test
	public void mobileLoginStoresThePagesUidAndAnEmptyUidIsRefused() throws Exception {
		// An empty uid toasts login_failure and stores nothing.
		openSignInPage().onLoginSuccess("", "13800000000");
		assertEquals(home.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
		assertEquals("", UserManager.getInstance(home).getUid(home));

		// the page signs the number in and hands its uid to the app
		Matcher signedIn = Pattern.compile("onLoginSuccess\\('(\\d+)','(\\d+)'\\)")
				.matcher(get(AppRun.server.getBaseUrl() + "/apph5/3.2/signin.html?mobile=13800000000"));
		// The server's sign-in page for the number embeds an onLoginSuccess call whose first
		// argument is the uid and whose second is the number.
		assertTrue(signedIn.find());
		openSignInPage().onLoginSuccess(signedIn.group(1), signedIn.group(2));
		assertEquals(signedIn.group(1), UserManager.getInstance(home).getUid(home));
		// The row shows the signed-in number.
		assertTrue(accountRow().contains("13800000000"));
	}
}
