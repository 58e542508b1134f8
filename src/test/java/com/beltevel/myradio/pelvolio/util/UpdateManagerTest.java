/*
 * Tests the Settings upgrade row against the version pair set on the server. With "1.0","1.0" the
 * check only toasts that the app is already the newest. With "1.1","1.0" an optional dialog with
 * Cancel appears. With "2.0","2.0" a dialog appears that cannot be cancelled and offers Exit. Its
 * positive button enqueues the apk in DownloadManager. When the download completes and the
 * archive's signature matches the app's, an install VIEW intent is started. Offline, the check
 * only toasts.
 */
package com.beltevel.myradio.pelvolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.SettingFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

	private FragmentActivity home;

	@Before
	public void openSettings() throws Exception {
		// UpdateManager is dropped before Settings opens, so each test starts a fresh check.
		AppRun.forget(UpdateManager.class);
		home = SettingFragmentTest.openSettings();
	}

	@After
	public void noNewRelease() {
		// Puts the server back to the pair under which a check answers "already newest".
		AppRun.server.setLatestVersion("1.0", "1.0");
	}

	/** Taps the row and waits for the answer: a new dialog or a toast after the row's "checking" one. */
	private static AlertDialog check(View upgradeRow) {
		// The earlier dialog is kept so that a dialog shown before the tap is not taken as the
		// answer.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		upgradeRow.performClick();
		// The toast shown at the click is the row's checking message. Waiting ends when a
		// different toast or a new dialog appears, or after 50 rounds of 200 ms. If neither
		// appears, the old dialog is returned.
		String checking = ShadowToast.getTextOfLatestToast();
		for (int i = 0; i < 50 && ShadowAlertDialog.getLatestAlertDialog() == before
				&& checking.equals(ShadowToast.getTextOfLatestToast()); i++) {
			AppRun.pump(200);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void upgradeRowAnswersNewestOptionalAndForcedThenDownloadsAndInstalls() throws Exception {
		View upgrade = home.findViewById(R.id.upgrade_layout);

		check(upgrade);
		assertEquals(home.getString(R.string.tips_update_already_newest), ShadowToast.getTextOfLatestToast());

		AppRun.server.setLatestVersion("1.1", "1.0");
		AlertDialog optional = check(upgrade);
		assertEquals(home.getString(R.string.prompt_update), shadowOf(optional).getTitle());
		assertEquals(home.getString(R.string.cancel), optional.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Cancel dismisses the optional dialog, so the next check's dialog counts as new.
		optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		AppRun.server.setLatestVersion("2.0", "2.0");
		AlertDialog forced = check(upgrade);
		assertEquals(home.getString(R.string.exit), forced.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertFalse(shadowOf(forced).isCancelable());
		DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
		// Robolectric gives this dummy request id 0, so the apk's request gets id 1, as on the
		// system.
		downloads.enqueue(new DownloadManager.Request(Uri.parse(AppRun.server.getBaseUrl()))); // the system's ids start at 1, Robolectric's at 0
		forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.pump(200);

		// the system's DownloadManager got the apk; it finishes it, and the archive is signed as the app is
		long id = AppPrefs.getDownloadIdOfApk(home);
		// The id the app saved in AppPrefs must find the apk request with its URL and destination.
		DownloadManager.Request request = shadowOf(downloads).getRequest(id);
		assertEquals(AppRun.server.getBaseUrl() + "/files/update.apk", shadowOf(request).getUri().toString());
		// The installed package and the archive get the same signature array, so the app's
		// signature comparison matches.
		Signature[] signatures = {new Signature("0102")};
		PackageManager pm = home.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(home.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = home.getPackageName();
		archive.signatures = signatures;
		// The archive info is registered at the request's destination path, where the app reads
		// the downloaded file.
		shadowOf(pm).setPackageArchiveInfo(shadowOf(request).getDestination().getPath(), archive);
		// The completion broadcast carries the saved id, as DownloadManager's would.
		home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		AppRun.pump(200);

		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer is opened on the downloaded file's URI, with the package-archive MIME
		// type.
		assertEquals(shadowOf(request).getDestination(), install.getData());
	}

	@Test
	public void offlineCheckEndsWithoutAskingTheServer() throws Exception {
		AppRun.server.setLatestVersion("1.1", "1.0");
		// A null active network makes the device offline even though the server offers "1.1".
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		home.findViewById(R.id.upgrade_layout).performClick();
		AppRun.pump(2000);
		assertEquals(home.getString(R.string.tip_updating_latest), ShadowToast.getTextOfLatestToast());
		// The only answer is the tip_updating_latest toast, and no new dialog appears.
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}
}
