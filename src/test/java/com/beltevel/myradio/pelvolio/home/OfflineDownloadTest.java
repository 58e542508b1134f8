/*
 * Runs the download feature through the UI and checks it against the download database. queue
 * opens an album's detail page and taps download icons. The offline tab, the downloading page and
 * the downloaded page are then read for their rows, icons and texts. row() reads program_item in
 * download.db for each program's status and file paths, and serverBytes fetches the file from its
 * URL for comparison. Some tests hold AsyncTasks in a list, to see the queue before files are
 * fetched, and run them with runHeld. The others let downloads run and poll with waitFinished.
 */
package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.DownloadManagerApi;
import com.beltevel.myradio.pelvolio.download.db.DownloadDbManager;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Downloads: queue from a detail row, the downloading page, the offline tab and downloaded page, offline play. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
	private static final String NEWS = "1100000000052"; // Morning Briefing: episodes 1000000101, 1000000102, ...
	private static final String POP = "1100000000054"; // Pop Countdown: first episode 1000000301
	private static final String NEWS1 = "1000000101";
	private static final String NEWS2 = "1000000102";
	private static final String POP1 = "1000000301";

	private FragmentActivity home;
	/** AsyncTasks held back, for tests that look at the queue before a file is fetched. */
	private final List<Runnable> held = new ArrayList<Runnable>();
	/** What the media player was asked to open. */
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void start() throws Exception {
		// each test is a new process: the download managers start over on this test's storage
		AppRun.forget(DownloadManager2.class);
		AppRun.forget(DownloadListManager.class);
		AppRun.forget(DownloadDbManager.class);
		// Forgetting the three download singletons makes this start build them again on this
		// test's storage.
		home = (FragmentActivity) AppRun.startApp();
	}

	@Test
	public void downloadingPagePausesAllStartsAllDeletesOneAndClearsAll() throws Exception {
		// Fetch tasks are held, so all three programs stay queued: the first shows as downloading
		// and the rest as waiting.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		queue(NEWS, 2);
		queue(POP, 1);
		assertTrue(AppRun.texts(openOfflineTab()).contains("Downloading (3)"));
		ListView list = openDownloadingPage();
		// icons reads the resource id each row's status image was made from.
		assertEquals(Arrays.asList(R.drawable.btn_downloading, R.drawable.btn_waiting, R.drawable.btn_waiting), icons(list));

		TextView pauseAll = (TextView) downloading().getView().findViewById(R.id.img_pause_all);
		// The same button pauses all and, once relabelled Start all, starts all again.
		pauseAll.performClick();
		AppRun.pump(300);
		assertEquals(Arrays.asList(R.drawable.btn_paused, R.drawable.btn_paused, R.drawable.btn_paused), icons(list));
		assertEquals("Start all", pauseAll.getText().toString());
		pauseAll.performClick();
		AppRun.pump(300);
		assertEquals(Arrays.asList(R.drawable.btn_downloading, R.drawable.btn_waiting, R.drawable.btn_waiting), icons(list));

		// A long press on row 2, the Pop program, asks to delete it, and confirm taps the dialog's
		// positive button.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		confirm();
		assertEquals(2, list.getChildCount());
		assertNull(row(POP1));

		// Clear all removes every queued row from both the page and download.db.
		downloading().getView().findViewById(R.id.img_clear_all).performClick();
		confirm();
		assertEquals(0, list.getChildCount());
		assertNull(row(NEWS1));
		assertNull(row(NEWS2));
	}

	@Test
	public void programPausedMidwayResumesIntoTheSameFile() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		queue(POP, 1);
		ListView list = openDownloadingPage();
		final View action = list.getChildAt(0).findViewById(R.id.img_action);
		// On the first progress callback the listener presses the row's button once, leaving a
		// partial file.
		DownloadManager2.getInstance(home).addProgressListener(new DownloadManagerApi.ProgressListener() {
			boolean pressed;

			@Override
			public void onProgress(String id, long size) {
				// the user presses the row's pause button after the first kilobyte
				if (!pressed) {
					pressed = true;
					action.performClick();
				}
			}
		});
		// Runs the fetch until the pause stops it.
		runHeld();
		String[] row = row(POP1);
		// After the pause the row holds status 3.
		assertEquals("3", row[0]);
		assertEquals(Arrays.asList(R.drawable.btn_paused), icons(list));
		long part = new File(row[1]).length();
		// The part file is non-empty and shorter than the server's file, so the pause came in the
		// middle of the download.
		assertTrue(part > 0 && part < serverBytes(row[3]).length);

		// The same button resumes; the task it queues is run and carries on writing the same file.
		list.getChildAt(0).findViewById(R.id.img_action).performClick();
		AppRun.pump(300);
		ProgressBar bar = (ProgressBar) list.getChildAt(0).findViewById(R.id.progressbar);
		runHeld();
		// 256 is the status waitFinished waits for, and by then the whole file equals the server's
		// bytes.
		assertEquals("256", row(POP1)[0]);
		assertArrayEquals(serverBytes(row[3]), Files.readAllBytes(new File(row[1]).toPath()));
		assertEquals(100, bar.getProgress());
		// A finished program leaves the downloading page.
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void programsOfTwoAlbumsDownloadAreListedOfflineAndTheDownloadedPageDeletesSelected() throws Exception {
		// With no executor override, downloads run by themselves and waitFinished polls for them.
		queue(NEWS, 1);
		queue(POP, 1);
		waitFinished(NEWS1, POP1);
		for (String id : new String[] {NEWS1, POP1}) {
			String[] row = row(id);
			assertArrayEquals(serverBytes(row[3]), Files.readAllBytes(new File(row[1]).toPath()));
			// The file at offline_pic_url holds the album picture.
			assertTrue(new File(row[2]).length() > 0); // the picture
		}
		// a pause that reaches a program after it finished (its row still on the downloading page) leaves it finished
		DownloadManager2.getInstance(home).pauseProgramTask(NEWS1);
		assertEquals("256", row(NEWS1)[0]);
		ListView albums = openOfflineTab();
		List<String> texts = AppRun.texts(albums);
		assertTrue(texts.toString(), texts.contains("Downloaded (2)"));
		assertTrue(texts.contains("Morning Briefing"));
		// These are the storage summary text and the album's count and size, as the offline tab
		// formats them.
		assertTrue(texts.contains("Used 0.0M, free 200.0M"));
		assertTrue(texts.contains("Pop Countdown"));
		assertTrue(texts.contains("1 programs, 0.0M"));
		// Once both programs have finished, no downloading header is shown.
		assertFalse(texts.contains("Downloading (1)"));

		Fragment page = openAlbum(albums, "Morning Briefing");
		ListView programs = (ListView) page.getView().findViewById(R.id.list);
		assertTrue(AppRun.texts(programs).toString(), AppRun.texts(programs.getChildAt(0)).get(0).contains("Rail strike"));
		// Manage mode and then the select button make the delete button count one program.
		page.getView().findViewById(R.id.img_manage).performClick();
		page.getView().findViewById(R.id.tv_select).performClick();
		AppRun.pump(200);
		TextView delete = (TextView) page.getView().findViewById(R.id.tv_delete);
		assertEquals("Delete (1)", delete.getText().toString());
		String file = row(NEWS1)[1];
		delete.performClick();
		confirm();
		assertNull(row(NEWS1));
		// Deleting removes both the row in download.db and the downloaded file.
		assertFalse(new File(file).exists());

		home.onBackPressed();
		AppRun.pump(500);
		albums = openOfflineTab();
		assertFalse(AppRun.texts(albums).contains("Morning Briefing"));
		file = row(POP1)[1];
		// A long press on the album row at position 2 deletes the whole album after confirmation.
		albums.getOnItemLongClickListener().onItemLongClick(albums, null, 2, 2);
		confirm();
		assertNull(row(POP1));
		assertFalse(new File(file).exists());
		assertFalse(AppRun.texts(openOfflineTab()).contains("Pop Countdown"));
	}

	@Test
	public void finishedProgramPlaysFromItsFileWithoutNetworkThenDeletes() throws Exception {
		queue(NEWS, 1);
		waitFinished(NEWS1);
		String file = row(NEWS1)[1];
		// The provider records each source the player opens and gives it a 10000 ms length with a
		// 100 ms prepare delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(10000, 100);
		});
		// With no active network, playback has to come from the local file.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		ListView albums = openOfflineTab();
		// There are three ways to play: the album row's play icon, the play-all icon in the row
		// above, and a program row on the album page.
		assertPlaysFile(file, albums.getChildAt(2).findViewById(R.id.img_play)::performClick);
		assertPlaysFile(file, albums.getChildAt(1).findViewById(R.id.img_play_all)::performClick);
		Fragment page = openAlbum(albums, "Morning Briefing");
		ListView programs = (ListView) page.getView().findViewById(R.id.list);
		assertPlaysFile(file, () -> programs.performItemClick(programs.getChildAt(0), 0, 0));

		programs.getOnItemLongClickListener().onItemLongClick(programs, programs.getChildAt(0), 0, 0);
		confirm();
		assertNull(row(NEWS1));
		assertFalse(new File(file).exists());
		// After its last program goes, the album page's adapter holds only footer rows.
		assertEquals(0, programs.getAdapter().getCount() - programs.getFooterViewsCount());
	}

	@Test
	public void downloadWithoutSpaceOrNetworkShowsTheAppsMessages() throws Exception {
		// The storage is mounted far smaller than in the other tests, too small for the download.
		AppRun.mountStorage(8);
		queue(NEWS, 1);
		// Polls up to 50 times, 200 ms apart, for the row to reach status 3; one more pump lets
		// the toast appear.
		for (int i = 0; i < 50 && !"3".equals(row(NEWS1)[0]); i++) {
			AppRun.pump(200);
		}
		AppRun.pump(200);
		assertEquals("Not enough storage space", ShadowToast.getTextOfLatestToast());

		AppRun.mountStorage(200);
		ListView rows = openDetail(POP);
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Without a network the tap shows the app's dialog, and the row is still written with
		// status 1.
		tapDownload(rows, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network connection", shadowOf(dialog).getMessage().toString());
		assertEquals("1", row(POP1)[0]);
	}

	private void queue(String radioId, int rows) {
		tapDownload(openDetail(radioId), rows);
	}

	/** Opens an album's detail page the way the app does; returns its list. */
	private ListView openDetail(String radioId) {
		Bundle args = new Bundle();
		args.putString("KEY_RADIO_ID", radioId);
		args.putString("KEY_RESOURCE_TYPE", "0");
		// The page is opened through FragmentNavigator with the radio id and resource type 0, as
		// the app does.
		FragmentNavigator.replaceFragment(home, RadioDetailFragment.TAG, args);
		AppRun.pump(2000);
		Fragment detail = home.getSupportFragmentManager().findFragmentByTag(RadioDetailFragment.TAG);
		return ((PullToRefreshPinnedSectionListView) detail.getView().findViewById(R.id.sticky_list)).getRefreshableView();
	}

	/** Taps the download icon of the first rows of a detail page, then goes back. */
	private void tapDownload(ListView list, int rows) {
		// Only rows that have a download icon count, and the method fails if fewer rows than asked
		// were found.
		for (int i = 0; i < list.getChildCount() && rows > 0; i++) {
			View icon = list.getChildAt(i).findViewById(R.id.img_download);
			if (icon != null) {
				icon.performClick();
				rows--;
			}
		}
		assertEquals(0, rows);
		AppRun.pump(300);
		// Back leaves the detail page, so the next step starts from the home screen.
		home.onBackPressed();
		AppRun.pump(500);
	}

	private ListView openOfflineTab() {
		// radioIds[3] is the offline tab's button.
		RadioButton tab = (RadioButton) home.findViewById(HomeIndexFragment.radioIds[3]);
		tab.setPressed(true);
		tab.performClick();
		AppRun.pump(500);
		HomeIndexFragment index = (HomeIndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.layout_content);
		for (Fragment f : index.getChildFragmentManager().getFragments()) {
			if (f instanceof OfflineRadioFragment) {
				return (ListView) f.getView().findViewById(R.id.offline_radio_listview);
			}
		}
		return null;
	}

	/** The tap plays the program from its file (the device has no network here). */
	private void assertPlaysFile(String file, Runnable tap) {
		played.clear();
		tap.run();
		AppRun.pump(1000);
		// Exactly one source was opened, and it is the local file.
		assertEquals(Arrays.asList(DataSource.toDataSource(file)), played);
		assertTrue(PlayItemManager.getInstance(home).getCurrentPlayItem().isOffline());
	}

	/** The offline tab's header row opens the downloading page. */
	private ListView openDownloadingPage() {
		ListView albums = openOfflineTab();
		// Row 0 of the offline list is the downloading header.
		albums.performItemClick(albums.getChildAt(0), 0, 0);
		AppRun.pump(500);
		return (ListView) downloading().getView().findViewById(R.id.list);
	}

	private Fragment downloading() {
		return home.getSupportFragmentManager().findFragmentByTag(DownloadingProgramFragment.TAG);
	}

	private Fragment openAlbum(ListView albums, String name) {
		for (int i = 0; i < albums.getChildCount(); i++) {
			if (AppRun.texts(albums.getChildAt(i)).contains(name)) {
				// Each visible row that shows the name is tapped.
				albums.performItemClick(albums.getChildAt(i), i, i);
			}
		}
		AppRun.pump(500);
		return home.getSupportFragmentManager().findFragmentByTag(DownloadedProgramFragment.TAG);
	}

	/** The status icon of each row of the downloading page. */
	private static List<Integer> icons(ListView list) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++) {
			ImageView action = (ImageView) list.getChildAt(i).findViewById(R.id.img_action);
			out.add(shadowOf(action.getDrawable()).getCreatedFromResId());
		}
		return out;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.pump(500);
	}

	/** Runs the held tasks, and those they start, until none is left. */
	private void runHeld() {
		// A held task can queue more tasks while it runs; a pump after each run lets posted
		// results land.
		while (!held.isEmpty()) {
			held.remove(0).run();
			AppRun.pump(100);
		}
	}

	/**
	 * Polls up to 100 times, 100 ms apart. When time runs out it returns without failing, and the
	 * caller's checks then see the unfinished row.
	 */
	private void waitFinished(String... audioIds) {
		for (int i = 0; i < 100; i++) {
			boolean all = true;
			for (String id : audioIds) {
				all &= "256".equals(row(id)[0]);
			}
			if (all) {
				return;
			}
			AppRun.pump(100);
		}
	}

	/** A program's row in download.db: download_status, offline_play_url, offline_pic_url, play_url; null when none. */
	private static String[] row(String audioId) {
		// The app keeps download.db on external storage; here it is opened read-only.
		File file = new File(Environment.getExternalStorageDirectory(), "pelvolio/database/download.db");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT download_status, offline_play_url, offline_pic_url, play_url FROM program_item"
				+ " WHERE audio_id=?", new String[] {audioId})) {
			// Only the first matching row is read.
			return c.moveToFirst() ? new String[] {c.getString(0), c.getString(1), c.getString(2), c.getString(3)} : null;
		} finally {
			// The database is closed after the cursor.
			db.close();
		}
	}

	private static byte[] serverBytes(String url) throws Exception {
		// Reads the whole file found at the program's play_url.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
