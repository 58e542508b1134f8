/*
 * Walks the About page, opened from Settings, through its three actions in order, on one activity
 * and one view. The mail row starts a send intent to the support address. The follow row first
 * toasts a login prompt; after a Weibo token is written through AccessTokenKeeper, the same tap
 * sends a follow request, whose held listener the test completes by hand. Six taps on the id view
 * then copy the guest id to the clipboard.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.weibo.AccessTokenKeeper;
import com.beltevel.myradio.user.UserManager;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.legacy.FriendshipsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

	@Test
	public void aboutPageMailsFollowsWithTheStoredTokenAndCopiesTheId() throws Exception {
		FragmentActivity home = SettingFragmentTest.openSettings();
		home.findViewById(R.id.about_us_layout).performClick();
		AppRun.pump(500);
		View about = home.getSupportFragmentManager().findFragmentByTag(AboutUsFragment.TAG).getView();

		about.findViewById(R.id.tv_mail).performClick();
		// The tap starts its activity through the application, so the intent is read from the
		// application's shadow.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"contact@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		about.findViewById(R.id.tv_follow).performClick();
		assertEquals(home.getString(R.string.please_log_in_first), ShadowToast.getTextOfLatestToast());
		Oauth2AccessToken token = new Oauth2AccessToken(); // what a Weibo login stores
		token.setUid("2001");
		token.setToken("wb-token");
		// The expiry is set an hour past now, so the stored token is not already expired when the
		// second tap reads it.
		token.setExpiresTime(System.currentTimeMillis() + 3600000);
		AccessTokenKeeper.writeToken(home, token);
		about.findViewById(R.id.tv_follow).performClick();
		// FriendshipsAPI keeps the uid of its last request and that request's pending listener as
		// static fields. The test reads the uid, then completes the listener with an empty JSON
		// object, which brings the success toast.
		assertEquals(3733004301L, FriendshipsAPI.lastUid);
		FriendshipsAPI.pendingListener.onComplete("{}");
		assertEquals(home.getString(R.string.follow_succeed), ShadowToast.getTextOfLatestToast());

		// The id view is tapped six times before the clipboard is read.
		for (int i = 0; i < 6; i++) {
			about.findViewById(R.id.view_udid).performClick();
		}
		ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(UserManager.getInstance(home).getGuestId(home), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
