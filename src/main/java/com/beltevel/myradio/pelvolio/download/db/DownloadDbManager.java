/*
 * Keeps the download records in the SQLite table program_item, one row per audio item, looked up
 * by audio_id. It is a single shared instance, and its public methods are synchronized on it. Each
 * query opens a cursor with rawQuery, turns the rows into objects through cursorToPrograms or
 * cursorToAlbums, and closes the cursor in a finally block. toContentValues is the reverse mapping
 * used for insert and update, so a new column must be added to both mappings. Album lists group
 * rows by album_id and count all rows against rows with download_status 256, and rows with
 * category_id 129 are gathered into one separate album placed first.
 */
package com.beltevel.myradio.pelvolio.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.model.DownloadAlbum;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.download.model.PlayItemEntry;
import com.beltevel.myradio.pelvolio.util.ListUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadDbManager {

	private static final Logger log = LoggerFactory.getLogger(DownloadDbManager.class);
	public final static String TAG = DownloadDbManager.class.getSimpleName();
	
	/**
	 * Marked volatile so that the unlocked first check in getInstance never sees a half-built
	 * instance.
	 */
	private static volatile DownloadDbManager instance = null;

	/**
	 * Used here only to look up the music album's name string in getMusicAlbum.
	 */
	private Context context = null;
	private DownloadDbOpenHelper dbHelper = null;
	/**
	 * Opened once in the constructor and shared by every query, so no method needs an open step of
	 * its own.
	 */
	private SQLiteDatabase database;
	
	private DownloadDbManager(Context context) {
		log.info("----- init DownloadDbManager");

		if (context == null) {
			throw new IllegalArgumentException("context is Null!");
		}
		this.context = context;
		// Makes sure the SD-card database directory exists before the helper opens a file inside
		// it, since getDatabasePath points into that same directory when a card path is available.
		DownloadDbUtils.deleteDatabaseFolder();
		dbHelper = new DownloadDbOpenHelper(this.context);
		// Opening here runs DownloadDbOpenHelper.onCreate on a new file, so all four tables exist
		// before any query runs.
		database = dbHelper.getWritableDatabase();
		
	}

	/**
	 * Double-checked locking means only the first caller's context is used and later ones are
	 * ignored; a null context on that first call throws IllegalArgumentException from the
	 * constructor.
	 */
	public static DownloadDbManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DownloadDbManager.class) {
				if (instance == null) {
					instance = new DownloadDbManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 是否包含指定的音频id
	 */
	public synchronized boolean containsProgram(String audioId) throws Throwable {
		boolean contains = false;
		Cursor cursor = null;

		try {
			String sql = "SELECT audio_id FROM program_item WHERE audio_id=?";

			cursor = database.rawQuery(sql, new String[]{audioId});
			// True when one or more rows match, so duplicate rows with the same audio_id still
			// count as contained.
			contains = !isCursorEmpty(cursor);

		} finally {
			closeCursor(cursor);
		}

		return contains;
	}

	/**
	 * 根据音频id获取下载节目
	 */
	public synchronized DownloadItem getProgramByAudioId(String audioId) throws Throwable {
		DownloadItem entry = null;
		Cursor cursor = null;

		try {
			String sql = "SELECT * FROM program_item WHERE audio_id=?";

			cursor = database.rawQuery(sql, new String[]{audioId});
			ArrayList<DownloadItem> entries = cursorToPrograms(cursor);
			// With several rows for one audio_id the first row SQLite returns is taken; there is
			// no ORDER BY, so which row that is isn't fixed.
			entry = entries.isEmpty() ? null : entries.get(0);
		} finally {
			closeCursor(cursor);
		}

		return entry;
	}

	/**
	 * 保存下载记录
	 */
	public synchronized void saveProgram(DownloadItem programItem) throws Throwable {
		Cursor cursor = null;
		try {
			String audioId = programItem.getPlayItem().getAudioId();
			// Inserts only when no row has this audio_id, so saving an item that already exists
			// changes nothing; updateProgram is the way to change stored fields. containsProgram
			// is synchronized on the same monitor and is entered again here without blocking.
			if (!containsProgram(audioId)) {
				ContentValues cv = toContentValues(programItem);
				database.insert("program_item", null, cv);
			}
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * 删除下载记录
	 */
	public synchronized void deleteProgram(String audioId) throws Throwable {
		// Removes every row with this audio_id and does nothing when none match.
		database.delete("program_item",
				"audio_id=?", new String[] { audioId });
	}

	/**
	 * 更新下载记录
	 */
	public synchronized void updateProgram(DownloadItem entry) throws Throwable {
		// Rewrites every column from the item; when no row has this audio_id, zero rows change and
		// nothing is inserted.
		ContentValues cv = toContentValues(entry);
		String audioId = entry.getPlayItem().getAudioId();
		database.update("program_item",
				cv, "audio_id=?", new String[] { audioId });
	}

	/**
	 * 获取下载状态小于等于256的下载记录
	 */
	public synchronized List<DownloadItem> getUnfinishedPrograms() throws Throwable {
		// Keeps rows whose download_status is 256 or lower: 0 and 256 are returned, 257 is not.
		String sql = "SELECT * FROM program_item WHERE download_status <= 256";

		return queryPrograms(database, sql);
	}

	/**
	 * Runs SQL without bind arguments; the public caller already holds the instance lock. The
	 * LinkedList starts empty and is replaced by the list that cursorToPrograms builds.
	 */
	private List<DownloadItem> queryPrograms(SQLiteDatabase database,
			String sql) throws Throwable {
		Cursor cursor = null;
		List<DownloadItem> programList = new LinkedList<DownloadItem>();

		try {
			cursor = database.rawQuery(sql, null);
			programList = cursorToPrograms(cursor);
		} finally {
			closeCursor(cursor);
		}
		return programList;
	}

	/**
	 * 获取已下载的音乐
	 */
	public synchronized List<DownloadItem> getDownloadedMusicPrograms() throws Throwable {
		Cursor cursor = null;
		List<DownloadItem> programList = new LinkedList<DownloadItem>();
		try {
			cursor = queryDownloadedMusicPrograms();
			programList = cursorToPrograms(cursor);
		} finally {
			closeCursor(cursor);
		}
		return programList;
	}

	/**
	 * 根据专辑id获取已下载节目
	 */
	public synchronized List<DownloadItem> getDownloadedProgramsByAlbum(String albumId) throws Throwable {
		Cursor cursor = null;
		List<DownloadItem> programList = new LinkedList<DownloadItem>();
		try {
			cursor = queryDownloadedProgramsByAlbumOrdered(albumId);
			programList = cursorToPrograms(cursor);
		} finally {
			closeCursor(cursor);
		}
		return programList;
	}

	/**
	 * Matches rows of the album in every download state, so its row count is the album's total in
	 * cursorToAlbums.
	 */
	private Cursor queryProgramsByAlbum(String albumId) {
		// 过滤音乐
		String sql = "SELECT * FROM program_item WHERE album_id=? AND category_id!=129";

		return database.rawQuery(sql, new String[]{ albumId });
	}

	/**
	 * Same filter as queryProgramsByAlbum plus download_status 256; its count is the album's
	 * finished count.
	 */
	private Cursor queryDownloadedProgramsByAlbum(String albumId) {
		String sql = "SELECT * FROM program_item WHERE album_id=? AND download_status=256 AND category_id!=129";

		return database.rawQuery(sql, new String[]{ albumId });
	}

	/**
	 * Ordered by order_num so the album's programs come back in their stored sequence.
	 */
	private Cursor queryDownloadedProgramsByAlbumOrdered(String albumId) {
		String sql = "SELECT * FROM program_item WHERE album_id=? AND download_status=256 AND category_id!=129"
				+ " ORDER BY order_num";

		return database.rawQuery(sql, new String[]{ albumId });
	}

	/**
	 * Reads each row by column name, so the names must match createProgramItemTable and
	 * toContentValues; an empty or null cursor gives an empty list, never null.
	 */
	private ArrayList<DownloadItem> cursorToPrograms(Cursor cursor) {
		ArrayList<DownloadItem> entries = new ArrayList<DownloadItem>();

		if (!isCursorEmpty(cursor)) {
			cursor.moveToFirst();
			do {
	            PlayItemEntry playItemEntry = new PlayItemEntry();
	            
				playItemEntry.setAudioId(
						cursor.getString(cursor
								.getColumnIndex("audio_id")));
				playItemEntry.setAlbumId(
						cursor.getString(cursor
								.getColumnIndex("album_id")));
				playItemEntry.setAlbumName(
						cursor.getString(cursor
								.getColumnIndex("album_name")));
				playItemEntry.setTitle(
						cursor.getString(cursor
								.getColumnIndex("title")));
				playItemEntry.setPlayUrl(
						cursor.getString(cursor
								.getColumnIndex("play_url")));
				playItemEntry.setPicUrl(
						cursor.getString(cursor
								.getColumnIndex("pic_url")));
				playItemEntry.setOfflinePicUrl(
						cursor.getString(cursor
								.getColumnIndex("offline_pic_url")));
				playItemEntry.setOfflinePlayUrl(
						cursor.getString(cursor
								.getColumnIndex("offline_play_url")));
				playItemEntry.setOrderNum(
						cursor.getInt(cursor
								.getColumnIndex("order_num")));
				// Flag columns hold 0 or 1, and intToBoolean treats only 1 as true, so a stored 2
				// reads back as false.
				playItemEntry.setHearted(
						DownloadDbUtils.intToBoolean(cursor.getInt(cursor
								.getColumnIndex("hearted")))
						.booleanValue());
				playItemEntry.setHeard(
						DownloadDbUtils.intToBoolean(cursor.getInt(cursor
								.getColumnIndex("is_heard")))
						.booleanValue());
				playItemEntry.setHated(
						DownloadDbUtils.intToBoolean(cursor.getInt(cursor
								.getColumnIndex("hated")))
						.booleanValue());
				playItemEntry.setDuration(
						cursor.getLong(cursor
								.getColumnIndex("duration")));
				playItemEntry.setPosition(
						cursor.getLong(cursor
								.getColumnIndex("position")));
				playItemEntry.setCategoryId(
						cursor.getString(cursor
								.getColumnIndex("category_id")));
				playItemEntry.setAllowedHeart(
						DownloadDbUtils.intToBoolean(cursor.getInt(cursor
								.getColumnIndex("allowed_heart")))
						.booleanValue());
				playItemEntry.setOffline(
						DownloadDbUtils.intToBoolean(cursor.getInt(cursor
								.getColumnIndex("offline_is_offline")))
						.booleanValue());
				playItemEntry.setAllowedHate(
						DownloadDbUtils.intToBoolean(cursor.getInt(cursor
								.getColumnIndex("allowed_hate")))
						.booleanValue());
				playItemEntry.setClockId(
						cursor.getString(cursor
								.getColumnIndex("clock_id")));
				playItemEntry.setIntercutTime(
						cursor.getLong(cursor
								.getColumnIndex("intercuttime")));
				playItemEntry.setHost(
						cursor.getString(cursor
								.getColumnIndex("host")));
				playItemEntry.setShareUrl(
						cursor.getString(cursor
								.getColumnIndex("share_url")));
				// Size and status columns go on the DownloadItem wrapper, while all other columns
				// go on its PlayItemEntry.
				DownloadItem downloadItem = new DownloadItem();
				downloadItem.setPlayItem(playItemEntry);
				downloadItem.setDownloadedSize(
						cursor.getLong(cursor
								.getColumnIndex("downloaded_size")));
				downloadItem.setTotalSize(
						cursor.getLong(cursor
								.getColumnIndex("total_size")));
				downloadItem.setDownloadStatus(
						cursor.getInt(cursor
								.getColumnIndex("download_status")));
				entries.add(downloadItem);
			} while (cursor.moveToNext());
		}

		return entries;
	}

	/**
	 * Returns null when the item or its play item is null; otherwise booleans become 0 or 1, for
	 * example hearted true is stored as 1.
	 */
	private ContentValues toContentValues(DownloadItem downloadItem) {
		ContentValues cv = null;

		if (downloadItem != null) {
			PlayItemEntry playItemEntry = downloadItem.getPlayItem();

			if (playItemEntry != null) {
				cv = new ContentValues();
				cv.put("audio_id", playItemEntry.getAudioId());
				cv.put("album_id", playItemEntry.getAlbumId());
				cv.put("album_name", playItemEntry.getAlbumName());
				cv.put("title", playItemEntry.getTitle());
				cv.put("play_url",
						playItemEntry.getPlayUrl());
				cv.put("offline_play_url",
						playItemEntry.getOfflinePlayUrl());
				cv.put("pic_url", playItemEntry.getPicUrl());
				cv.put("offline_pic_url",
						playItemEntry.getOfflinePicUrl());
				cv.put("order_num", playItemEntry.getOrderNum());
				cv.put("hearted",
						DownloadDbUtils.booleanToInt(Boolean.valueOf(playItemEntry.isHearted())));
				cv.put("offline_is_offline",
						DownloadDbUtils.booleanToInt(Boolean.valueOf(playItemEntry.isOffline())));
				cv.put("hated",
						DownloadDbUtils.booleanToInt(Boolean.valueOf(playItemEntry.isHated())));
				cv.put("duration", playItemEntry.getDuration());
				cv.put("position", playItemEntry.getPosition());
				cv.put("category_id", playItemEntry.getCategoryId());
				cv.put("allowed_heart",
						DownloadDbUtils.booleanToInt(Boolean.valueOf(playItemEntry
								.isAllowedHeart())));
				cv.put("allowed_hate",
						DownloadDbUtils.booleanToInt(Boolean.valueOf(playItemEntry
								.isAllowedHate())));
				cv.put("clock_id", playItemEntry.getClockId());
				cv.put("intercuttime",
						playItemEntry.getIntercutTime());
				cv.put("host", playItemEntry.getHost());
				cv.put("share_url", playItemEntry.getShareUrl());

				cv.put("downloaded_size",
						Long.valueOf(downloadItem.getDownloadedSize()));
				cv.put("total_size",
						Long.valueOf(downloadItem.getTotalSize()));
				cv.put("download_status",
						Integer.valueOf(downloadItem.getDownloadStatus()));
			}
		}

		return cv;
	}

	/**
	 * For each album_id row of the outer cursor it runs two more queries, one for all of the
	 * album's rows and one for its finished rows, and closes both before moving on.
	 */
	private ArrayList<DownloadAlbum> cursorToAlbums(Cursor cursor) {
		ArrayList<DownloadAlbum> entries = new ArrayList<DownloadAlbum>();

		if (!isCursorEmpty(cursor)) {
			cursor.moveToFirst();
			do {
				DownloadAlbum albumItem = new DownloadAlbum();

				String albumId = cursor.getString(cursor
						.getColumnIndex("album_id"));
				albumItem.setAlbumId(albumId);

				Cursor programCursor = null;
				Cursor downloadedProgramCursor = null;
				try {
					programCursor = queryProgramsByAlbum(albumId);
					downloadedProgramCursor = queryDownloadedProgramsByAlbum(albumId);
					// Positions both cursors on their first row; album_name and pic_url below are
					// taken from the first row of the album.
					programCursor.moveToFirst();
					downloadedProgramCursor.moveToFirst();

					if (!isCursorEmpty(programCursor)) {
						if (programCursor.getCount() > 0) {
							albumItem.setAlbumName(programCursor.getString(programCursor
									.getColumnIndex("album_name")));
							// Type 1 is set for ordinary albums here, while getMusicAlbum sets
							// type 2.
							albumItem.setAlbumType(1);
							albumItem.setImageUrl(programCursor.getString(programCursor
									.getColumnIndex("pic_url")));
							// For example, an album with 5 rows of which 3 have status 256 gets
							// total 5 and preloaded 3.
							albumItem.setTotalCount(programCursor.getCount());
							albumItem.setHasPreloadedCount(downloadedProgramCursor
									.getCount());
							entries.add(albumItem);
						}
					}
				} finally {
					closeCursor(programCursor);
					closeCursor(downloadedProgramCursor);
				}
			} while (cursor.moveToNext());
		}

		return entries;
	}

	/**
	 * 获取所有专辑(包含音乐)
	 */
	public synchronized List<DownloadAlbum> getAlbums() throws Throwable {
		Cursor cursor = null;
		List<DownloadAlbum> albumList = new LinkedList<DownloadAlbum>();

		// The music album, when present, always comes first in the returned list.
		DownloadAlbum musicAlbum = getMusicAlbum();
		if (musicAlbum != null) {
			albumList.add(musicAlbum);
		}
		try {
			// DISTINCT gives one row per album_id, and with no ORDER BY the album order is
			// whatever SQLite returns.
			String sql = "SELECT DISTINCT album_id FROM program_item WHERE category_id!=129";

			cursor = database.rawQuery(sql, null);
			List<DownloadAlbum> normalProgramList = cursorToAlbums(cursor);
			if (!ListUtils.isEmpty(normalProgramList)) {
				albumList.addAll(normalProgramList);
			}

		} finally {
			closeCursor(cursor);
		}

		return albumList;
	}

	/**
	 * 获取"我的音乐"专辑
	 */
	public synchronized DownloadAlbum getMusicAlbum() throws Throwable {
		DownloadAlbum musicAlbum = new DownloadAlbum();
		Cursor musicCursor = null;
		Cursor downloadedMusicCursor = null;
		try {
			musicCursor = queryMusicPrograms();
			downloadedMusicCursor = queryDownloadedMusicPrograms();

			// Returns null when there are no music rows, so getAlbums adds no empty music album.
			if (isCursorEmpty(musicCursor)) {
				return null;
			}

			if (musicCursor.getCount() > 0) {
				musicAlbum.setAlbumName(context
						.getString(R.string.offline_my_music));
				musicAlbum.setAlbumType(2);
				musicAlbum.setTotalCount(musicCursor.getCount());
				// Counts only music rows with download_status 256, so for example 4 music rows
				// with 1 finished gives total 4 and preloaded 1.
				musicAlbum.setHasPreloadedCount(downloadedMusicCursor.getCount());
			}
		} finally {
			closeCursor(musicCursor);
			closeCursor(downloadedMusicCursor);
		}

		return musicAlbum;
	}

	private Cursor queryMusicPrograms() {
		String sql = "SELECT * FROM program_item WHERE category_id=129";

		return database.rawQuery(sql, null);
	}

	private Cursor queryDownloadedMusicPrograms() {
		String sql = "SELECT * FROM program_item WHERE download_status=256 AND category_id=129";

		return database.rawQuery(sql, null);
	}

	/**
	 * Close errors are logged and swallowed so that a finally block never replaces the exception
	 * already in flight.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				log.debug("closeCursor:{}" , e);
				e.printStackTrace();
			}
		}
	}

	private boolean isCursorEmpty(Cursor cursor) {
		// A null cursor counts as empty, so callers can pass a cursor without checking it first.
		return cursor == null || cursor.getCount() <= 0;
	}
}
