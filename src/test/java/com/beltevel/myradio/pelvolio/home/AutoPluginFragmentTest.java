/*
 * Drives the car plugin page reached from Settings. The setup clears AutoManager's static
 * instance, then opens the page and keeps its list for the tests. The first test installs a plugin
 * end to end. The row's button downloads an apk and starts an install intent. The test then plays
 * the system by adding the package and broadcasting PACKAGE_ADDED. It checks that the app starts
 * AutoService for that package, and that AutoService in turn starts the plugin's own service. The
 * second test holds AsyncTasks back and sets an md5 the download cannot match, then checks that
 * nothing is installed.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.auto.AutoManager;
import com.beltevel.myradio.pelvolio.auto.AutoService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The car plugin page from Settings: the server's plugins, an apk download checked by md5, install and launch. */
@RunWith(RobolectricTestRunner.class)
public class AutoPluginFragmentTest {
	private static final String CAR_DASH = "com.example.cardash";

	private FragmentActivity home;
	private ListView list;

	@Before
	public void openThePluginPage() throws Exception {
		// Nulling the static instance keeps nothing from an earlier test's manager.
		ReflectionHelpers.setStaticField(AutoManager.class, "sAutoManager", null);
		home = SettingFragmentTest.openSettings();
		home.findViewById(R.id.auto_handle).performClick();
		// Lets 2000 ms of app time pass so the page can load and show the server's list.
		AppRun.pump(2000);
		list = (ListView) home.getSupportFragmentManager().findFragmentById(R.id.layout_root).getView().findViewById(R.id.list);
	}

	@Test
	public void listsTheServersPluginsThenDownloadsInstallsAndLaunchesOne() throws Exception {
		// Road Radio needs a newer app than this one; CarLife's row shows its logo, not its name
		assertEquals(Arrays.asList("Car Dash", "Install and enable", "Install and enable", "More car plugins are coming"), AppRun.texts(list));
		// Row 0 is Car Dash, still labelled Install and enable; its button starts the download.
		list.getChildAt(0).findViewById(R.id.btn_auto_on).performClick();
		AppRun.pump(3000);

		// A finished download ends in an activity start typed with the apk MIME type, the
		// platform's install request.
		Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the system installs it and tells the app
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = CAR_DASH;
		plugin.versionCode = 3;
		plugin.applicationInfo = new ApplicationInfo();
		plugin.applicationInfo.packageName = CAR_DASH;
		// Registering the package with the shadow package manager and broadcasting PACKAGE_ADDED
		// plays the system's part once the install is done.
		shadowOf(home.getPackageManager()).installPackage(plugin);
		home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CAR_DASH)));
		AppRun.pump(1000);

		assertEquals("Starting the plugin…", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(home.getApplication()).getNextStartedService();
		// The app may start other services first, so the loop skips started services until it
		// reaches the AutoService start that carries this package in its packageName extra.
		while (!AutoService.class.getName().equals(started.getComponent().getClassName())
				|| !CAR_DASH.equals(started.getStringExtra("packageName"))) {
			started = shadowOf(home.getApplication()).getNextStartedService();
		}
		// With the package present, the row's label turns from Install and enable into Enable.
		assertEquals(Arrays.asList("Car Dash", "Enable", "Install and enable", "More car plugins are coming"), AppRun.texts(list));

		// the system runs that start: AutoService starts the plugin's own service
		Robolectric.buildService(AutoService.class, started).create().startCommand(0, 1);
		// The plugin's own service is found by its action, which is the package name plus .action,
		// and its intent must be bound to that package.
		do {
			started = shadowOf(home.getApplication()).getNextStartedService();
		} while (started != null && !(CAR_DASH + ".action").equals(started.getAction()));
		assertEquals(CAR_DASH, started.getPackage());
	}

	@Test
	public void anApkWhoseMd5DoesNotMatchIsNotInstalledAndItsRowOffersTheInstallAgain() throws Exception {
		List<Runnable> held = new ArrayList<Runnable>();
		// Queued AsyncTasks go into held instead of running, so the progress row can be checked
		// while the download waits.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		// The first plugin's expected md5 is replaced by a value the downloaded apk does not
		// match.
		AutoManager.getInstance(home).getmAutoPluginDataList().getDataList().get(0).setMd5("0123456789abcdef0123456789abcdef");
		list.getChildAt(0).findViewById(R.id.btn_auto_on).performClick();
		AppRun.pump(500);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layout_progress).getVisibility());

		// the download and its one retry both fail the md5 check
		while (!held.isEmpty()) {
			// Running one held task can queue another (the retry), so the loop drains held until
			// it is empty.
			held.remove(0).run();
		}
		AppRun.pump(500);
		// No install intent was started, and all rows are back to their first labels.
		assertNull(shadowOf(home.getApplication()).getNextStartedActivity());
		assertEquals(Arrays.asList("Car Dash", "Install and enable", "Install and enable", "More car plugins are coming"), AppRun.texts(list));
	}
}
