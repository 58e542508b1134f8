/*
 * Runs one long scenario through the player: with auto-play switched on before launch, the first
 * radio is already playing. The test then opens the player and checks its card, play and pause,
 * seeking, next and previous, the radio pager, the lock, like, follow and download actions
 * (confirmed through the test server's API), the detail link and offline behaviour. The steps
 * share `home` and the PlayerManager and PlayItemManager instances, so their order matters: each
 * assertion expects the item that the step before it left playing.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.ListenSetting;
import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
	/**
	 * Set once at launch; playing() reads it, so playing() only works after startApp has run.
	 */
	private FragmentActivity home;

	@Test
	public void autoPlaysThenPlayerControlsTwoRadios() throws Exception {
		// Must come before startApp, because the launch reads this setting to decide whether the
		// first radio starts by itself; set later, the isPlaying assertion below would fail.
		ListenSetting.setAutoPlayStatus(RuntimeEnvironment.getApplication(), true);
		home = (FragmentActivity) AppRun.startApp();
		PlayerManager pm = PlayerManager.getInstance(home);
		// at launch the radio list (play/myradio, then play/recommendaudio) is fetched and its first radio plays
		assertTrue(pm.isPlaying());
		assertEquals("Early news", playing());

		// the radio's picture is cached on the device: the player's card keeps it through layout
		File cached = new File(DownloadUtils.getCachePath(RadioPlaylistManager.getInstance(home).getCurrentRadio().getPicUrl()));
		// The cache directory may not exist yet, and FileOutputStream throws FileNotFoundException
		// when the parent folder is absent.
		cached.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// A 10x10 PNG is enough for a decodable picture; PNG is lossless, so the quality value
			// 100 has no effect.
			Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The player opens only after the file is written, so its card can find the picture in the
		// cache.
		home.findViewById(R.id.img_player).performClick();
		AppRun.pump(1000);
		View player = home.findViewById(R.id.layout_player);
		// The cast chain throws ClassCastException if the card holds a drawable other than
		// BitmapDrawable, so reaching the assertion already proves a bitmap was set.
		assertNotNull(((BitmapDrawable) ((ImageView) player.findViewById(R.id.img_card)).getDrawable()).getBitmap());
		assertTrue(AppRun.texts(player).contains("City Radio"));
		// Two taps on the same button toggle: the first pauses, the second resumes.
		player.findViewById(R.id.img_play).performClick();
		assertFalse(pm.isPlaying());
		player.findViewById(R.id.img_play).performClick();
		assertTrue(pm.isPlaying());

		SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
		seekBar.setProgress(seekBar.getMax() - 1500);
		// setProgress from code does not reach onStopTrackingTouch, so the listener is called by
		// hand, as a finger lifting off the bar would. That makes the player seek to 1500 short of
		// the end, and the pump that follows lets the item finish.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		AppRun.pump(3000);
		// the item ended and the next one plays; the radio's interrupted items come before the rest
		assertEquals("Traffic morning", playing());
		player.findViewById(R.id.img_next).performClick();
		AppRun.pump(1500);
		assertEquals("Traffic flash", playing());
		// Previous from "Traffic flash" returns to "Traffic morning", matching the order next
		// produced.
		player.findViewById(R.id.img_pre).performClick();
		AppRun.pump(1500);
		assertEquals("Traffic morning", playing());
		// an item that had played to its end starts over
		player.findViewById(R.id.img_pre).performClick();
		AppRun.pump(1500);
		assertEquals("Early news", playing());

		((ViewPager) player.findViewById(R.id.playerViewPager)).setCurrentItem(1);
		AppRun.pump(2000);
		assertEquals("Countdown week 3", playing());
		assertTrue(AppRun.texts(player).contains("Pop Countdown"));

		player.findViewById(R.id.checkbox_lock_radio).performClick();
		assertEquals(home.getString(R.string.radio_locked_tip), ShadowToast.getTextOfLatestToast());
		player.findViewById(R.id.img_like).performClick();
		player.findViewById(R.id.img_attention).performClick();
		player.findViewById(R.id.img_download).performClick();
		AppRun.pump(1000);
		// The installid query parameter makes the server answer for this install, so the calls
		// below see the state that the taps changed.
		String me = "&installid=" + UserManager.getInstance(home).getInstallId(home);
		// The like is checked on the server's record of the audio, not in the UI.
		assertTrue(get("resource/audioinfo?id=1000000303" + me).contains("\"isLiked\":1"));
		assertTrue(get("play/myradio?pagesize=10&pagenum=1" + me).contains("Pop Countdown"));
		assertTrue(AppRun.texts(player).containsAll(java.util.Arrays.asList("Liked", home.getString(R.string.offline_already))));

		player.findViewById(R.id.img_detail).performClick();
		AppRun.pump(1000);
		assertTrue(AppRun.texts(home.findViewById(R.id.layout_content)).contains("Pop Countdown"));

		// offline: the code's own message, and seeking an online item is refused
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline. The broadcast is what tells the
		// app's connectivity receivers, because the shadow's setter sends none.
		shadowOf(cm).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRun.pump(200);
		assertEquals(home.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		int position = PlayItemManager.getInstance(home).getCurrentPlayItem().getPosition();
		// The target is 5000 past the current position. While offline the position stays below it,
		// which shows the seek was refused.
		pm.seek(position + 5000);
		assertTrue(PlayItemManager.getInstance(home).getCurrentPlayItem().getPosition() < position + 5000);

	}

	private String playing() {
		return PlayItemManager.getInstance(home).getCurrentPlayItem().getAudioName();
	}

	/**
	 * Reads the whole body of a GET under /api/v3.1/ on the test server. The delimiter \A matches
	 * only at the start of input, so next() returns the entire stream as one token, and it throws
	 * NoSuchElementException on an empty body.
	 */
	private static String get(String path) throws Exception {
		InputStream in = new URL(AppRun.server.getBaseUrl() + "/api/v3.1/" + path).openStream();
		try {
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
