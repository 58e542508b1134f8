/*
 * Keeps download records for audio programs in one SQLite table, program_item, with one row looked
 * up per audio_id. A lazily built singleton opens one writable database in its constructor, and
 * every public method runs synchronized on that instance against this shared handle. Reads run a
 * raw query, turn each row into a DownloadItem wrapping a PlayItemEntry through
 * chargeDownloadItemsFromCursor, and close the cursor in a finally block. Writes build
 * ContentValues from a DownloadItem through chargeContentValuesFromProgramItem. Status filters
 * compare download_status with 256, and the per-album queries exclude category_id 129.
 */
package com.beltevel.myradio.pelvolio.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.download.model.PlayItemEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadDbManager {

    private static final Logger logger = LoggerFactory.getLogger(DownloadDbManager.class);

    public static final String TAG = DownloadDbManager.class.getSimpleName();

    /**
     * volatile makes a thread that reads this outside the lock in getInstance see a fully
     * constructed manager, not one still being built.
     */
    private static volatile DownloadDbManager sInstance = null;

    private Context mContext = null;

    private DownloadDbHelper mDownloadDbHelper = null;

    /**
     * Rejects a null context before anything else. Folder creation runs before the helper opens
     * the database.
     */
    private DownloadDbManager(Context context) {
    	logger.info("----- init DownloadDbManager");
        if (context == null) {
            throw new IllegalArgumentException("context is Null!");
        }
        mContext = context;

        DownloadDbConstant.createDownloadDatabaseFolders();

        mDownloadDbHelper = new DownloadDbHelper(mContext);
        // This handle is the one every query and write in the class uses, until closeDB closes it.
        mDatabase = mDownloadDbHelper.getWritableDatabase();
    }

    /**
     * Double-checked locking. The outer check skips the lock once an instance exists. The inner
     * check stops two threads that both saw null from each building a manager. The context passed
     * on any call after the first is ignored.
     */
    public static DownloadDbManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadDbManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadDbManager(context);
                }
            }
        }
        return sInstance;
    }

    private SQLiteDatabase mDatabase;

    /**
     * Closes the shared handle. The field is not cleared, and getInstance keeps returning this
     * same instance afterwards.
     */
    public synchronized void closeDB() {
        closeDB(mDatabase);
    }

    /**
     * True when at least one row has this audio_id. A null cursor or a count of 0 both count as
     * absent.
     */
    public synchronized boolean isProgramItemExist(String audioId) throws Throwable {
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT audio_id FROM program_item WHERE audio_id=?", new String[]{
                            audioId
                    });
            return !isCursorEmpty(cursor);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the first matching row, or null when none match, because the converter returns an
     * empty list for an empty cursor.
     */
    public synchronized DownloadItem getProgramItem(String audioId) throws Throwable {
        Cursor cursor = null;
        try {
            cursor = mDatabase.rawQuery(
                    "SELECT * FROM program_item WHERE audio_id=?", new String[]{
                            audioId
                    });
            ArrayList<DownloadItem> programs = chargeDownloadItemsFromCursor(cursor);
            return programs.isEmpty() ? null : programs.get(0);
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * An existing row with the same audio_id is left untouched rather than replaced. Calling the
     * synchronized isProgramItemExist from here does not deadlock, because Java monitors are
     * reentrant. The check and the insert run under one lock, so other calls on this manager
     * cannot slip in between them.
     */
    public synchronized void insertOrIgnoreProgramItem(DownloadItem programItem) throws Throwable {
        Cursor cursor = null;
        try {
            String audioId = programItem.getPlayItem().getAudioId();
            if (isProgramItemExist(audioId)) {
                // 不插入
            } else {
                ContentValues cv = chargeContentValuesFromProgramItem(programItem);
                mDatabase.insert("program_item", null, cv);
            }
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Removes every row with this audio_id. No match means nothing changes.
     */
    public synchronized void deleteProgramItemByAudioId(String audioId) throws Throwable {
        mDatabase.delete("program_item", "audio_id=?", new String[]{
                audioId
        });
    }

    /**
     * Overwrites every column the converter maps on rows with the same audio_id. If no row
     * matches, nothing is inserted. A DownloadItem with no play item makes the converter return
     * null, and then getPlayItem().getAudioId() throws.
     */
    public synchronized void updateProgramItem(DownloadItem entry) throws Throwable {
        ContentValues cv = chargeContentValuesFromProgramItem(entry);
        String audioId = entry.getPlayItem().getAudioId();
        mDatabase.update("program_item", cv, "audio_id=?", new String[]{
                audioId
        });
    }

    /**
     * Strictly below 256, while getAllDownloadProgram uses <= 256. For rows with statuses 0, 128,
     * 256 and 512, this returns the 0 and 128 rows, the other method also returns the 256 row, and
     * the 512 row appears in neither.
     */
    public synchronized List<DownloadItem> getDownloadingProgram() throws Throwable {
        return getPlayItemList(mDatabase, "SELECT * FROM program_item WHERE download_status < 256");
    }

    public synchronized List<DownloadItem> getAllDownloadProgram() throws Throwable {
        return getPlayItemList(mDatabase, "SELECT * FROM program_item WHERE download_status <= 256");
    }

    /**
     * The list returned is the ArrayList built by the converter. An exception from rawQuery
     * propagates after the finally block runs.
     */
    private List<DownloadItem> getPlayItemList(SQLiteDatabase db, String sql) throws Throwable {
        Cursor cursor = null;
        List<DownloadItem> downloadItemList = new LinkedList<DownloadItem>();
        try {
            cursor = db.rawQuery(sql, null);
            downloadItemList = chargeDownloadItemsFromCursor(cursor);
        } finally {
            closeCursor(cursor);
        }
        return downloadItemList;
    }

    /**
     * Every row for the album except category 129, with any download status and no ORDER BY, so
     * row order is up to SQLite.
     */
    public synchronized List<DownloadItem> getAllNormalProgramByAlbumId(String albumId) throws Throwable {
        Cursor cursor = null;
        List<DownloadItem> programList = new LinkedList<DownloadItem>();
        try {
            cursor = queryAllNormalProgramsByAlbumId(albumId);
            programList = chargeDownloadItemsFromCursor(cursor);
        } finally {
            closeCursor(cursor);
        }
        return programList;
    }

    /**
     * Only rows with status exactly 256, sorted ascending by order_num.
     */
    public synchronized List<DownloadItem> getDownloadedNormalProgramByAlbumId(String albumId) throws Throwable {
        Cursor cursor = null;
        List<DownloadItem> programList = new LinkedList<DownloadItem>();
        try {
            cursor = queryDownloadedSortedNormalProgramsByAlbumId(albumId);
            programList = chargeDownloadItemsFromCursor(cursor);
        } finally {
            closeCursor(cursor);
        }
        return programList;
    }

    /**
     * Counts the same rows as getDownloadedNormalProgramByAlbumId, without ordering them. Returns
     * 0 when nothing matches.
     */
    public synchronized int getDownloadedProgramCountByAlbumId(String albumId) throws Throwable {
        Cursor cursor = null;
        try {
            cursor = queryDownloadedNormalProgramsByAlbumId(albumId);
            return isCursorEmpty(cursor) ? 0 : cursor.getCount();
        } finally {
            closeCursor(cursor);
        }
    }
    
	/**
	 * Writes only is_heard, plus audio_id set to the value it already has, so every other column
	 * of the row stays as it was. The boolean is stored through booleanToInt.
	 */
	public synchronized void updateProgramHeardStatus(String audioId, boolean isHeard) throws Throwable {
		ContentValues cv = new ContentValues();
		cv.put("audio_id", audioId);
		cv.put("is_heard", DownloadDbConstant.booleanToInt(isHeard));
		mDatabase.update("program_item", cv, "audio_id=?", new String[] {
			audioId
		});
	}

    /**
     * Returns an open cursor. The caller owns it and must close it, as the public wrappers do in
     * their finally blocks.
     */
    private Cursor queryAllNormalProgramsByAlbumId(String albumId) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM program_item WHERE album_id=? AND category_id!=129", new String[]{
                albumId
        });
        return cursor;
    }

    /**
     * Same album and category filter as queryAllNormalProgramsByAlbumId, narrowed to status 256.
     */
    private Cursor queryDownloadedNormalProgramsByAlbumId(String albumId) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM program_item WHERE album_id=? AND download_status=256 AND category_id!=129", new String[]{
                albumId
        });
        return cursor;
    }

    /**
     * Identical filter to queryDownloadedNormalProgramsByAlbumId, but the rows come back ordered
     * by order_num.
     */
    private Cursor queryDownloadedSortedNormalProgramsByAlbumId(String albumId) {
        Cursor cursor = mDatabase.rawQuery("SELECT * FROM program_item WHERE album_id=? AND download_status=256 AND category_id!=129 ORDER BY order_num", new String[]{
                albumId
        });
        return cursor;
    }

    /**
     * Public variant that runs arbitrary SQL, with no arguments, on whatever database is passed
     * in. The lock taken is still this manager's, even when db is not the shared handle.
     */
    public synchronized List<DownloadItem> getProgramItemList(SQLiteDatabase db, String sql) throws Throwable {
        Cursor cursor = null;
        List<DownloadItem> programItemList = new LinkedList<DownloadItem>();
        try {
            cursor = db.rawQuery(sql, null);
            programItemList = chargeDownloadItemsFromCursor(cursor);
        } finally {
            closeCursor(cursor);
        }
        return programItemList;
    }

    /**
     * 从 Cursor 中读取出 DownloadItem 对象
     */
    private ArrayList<DownloadItem> chargeDownloadItemsFromCursor(Cursor cursor) {
        // Always returns a list, empty when the cursor is null or has no rows. Otherwise
        // moveToFirst followed by the do-while visits each row exactly once. Column indexes are
        // looked up by name on every row, which works because the callers' queries use SELECT *.
        ArrayList<DownloadItem> downloadList = new ArrayList<DownloadItem>();
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            do {
                // 电台条目
                PlayItemEntry playItemEntry = new PlayItemEntry();
                playItemEntry.setAudioId(cursor.getString(cursor.getColumnIndex("audio_id")));
                playItemEntry.setAlbumId(cursor.getString(cursor.getColumnIndex("album_id")));
                playItemEntry.setAlbumName(cursor.getString(cursor.getColumnIndex("album_name")));
                playItemEntry.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                playItemEntry.setPlayUrl(cursor.getString(cursor.getColumnIndex("play_url")));
                playItemEntry.setPicUrl(cursor.getString(cursor.getColumnIndex("pic_url")));
                playItemEntry.setOfflinePicUrl(cursor.getString(cursor.getColumnIndex("offline_pic_url")));
                playItemEntry.setOfflinePlayUrl(cursor.getString(cursor.getColumnIndex("offline_play_url")));
                playItemEntry.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
                // Flags are stored as integers and mapped back to booleans through intToBoolean,
                // the inverse of the booleanToInt used on write.
                playItemEntry.setHearted(DownloadDbConstant.intToBoolean(cursor.getInt(cursor.getColumnIndex("hearted"))));
                playItemEntry.setHeard(DownloadDbConstant.intToBoolean(cursor.getInt(cursor.getColumnIndex("is_heard"))));
                playItemEntry.setHated(DownloadDbConstant.intToBoolean(cursor.getInt(cursor.getColumnIndex("hated"))));
                playItemEntry.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                playItemEntry.setPosition(cursor.getLong(cursor.getColumnIndex("position")));
                playItemEntry.setCategoryId(cursor.getString(cursor.getColumnIndex("category_id")));
                playItemEntry.setAllowedHeart(DownloadDbConstant.intToBoolean(cursor.getInt(cursor.getColumnIndex("allowed_heart"))));
                playItemEntry.setOffline(DownloadDbConstant.intToBoolean(cursor.getInt(cursor.getColumnIndex("offline_is_offline"))));
                playItemEntry.setAllowedHate(DownloadDbConstant.intToBoolean(cursor.getInt(cursor.getColumnIndex("allowed_hate"))));
                playItemEntry.setClockId(cursor.getString(cursor.getColumnIndex("clock_id")));
                playItemEntry.setIntercutTime(cursor.getLong(cursor.getColumnIndex("intercuttime")));
                playItemEntry.setHost(cursor.getString(cursor.getColumnIndex("host")));
                playItemEntry.setShareUrl(cursor.getString(cursor.getColumnIndex("share_url")));

                // 下载条目
                DownloadItem downloadItem = new DownloadItem();
                downloadItem.setPlayItem(playItemEntry);
                // Progress and status are on the wrapper, not the play item. download_status is
                // the value the 256 filters compare against.
                downloadItem.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloaded_size")));
                downloadItem.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
                downloadItem.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));

                downloadList.add(downloadItem);
            } while (cursor.moveToNext());
        }
        return downloadList;
    }

    /**
     * 从 DownloadItem 中读取出 ContentValues 对象，以构造数据库插入对象
     */
    private ContentValues chargeContentValuesFromProgramItem(DownloadItem downloadItem) {
        // Returns null when either the item or its play item is null. Keys must match the column
        // names the reader above uses. is_heard is not written here, so updateProgramItem never
        // changes it, and a new row gets whatever value the table supplies.
        ContentValues playItemCV = null;
        if (downloadItem != null) {
            PlayItemEntry playItem = downloadItem.getPlayItem();
            if (playItem != null) {
                playItemCV = new ContentValues();
                playItemCV.put("audio_id", playItem.getAudioId());
                playItemCV.put("album_id", playItem.getAlbumId());
                playItemCV.put("album_name", playItem.getAlbumName());
                playItemCV.put("title", playItem.getTitle());
                playItemCV.put("play_url", playItem.getPlayUrl());
                playItemCV.put("offline_play_url", playItem.getOfflinePlayUrl());
                playItemCV.put("pic_url", playItem.getPicUrl());
                playItemCV.put("offline_pic_url", playItem.getOfflinePicUrl());
                playItemCV.put("order_num", playItem.getOrderNum());
                playItemCV.put("hearted", DownloadDbConstant.booleanToInt(playItem.isHearted()));
                playItemCV.put("offline_is_offline", DownloadDbConstant.booleanToInt(playItem.isOffline()));
                playItemCV.put("hated", DownloadDbConstant.booleanToInt(playItem.isHated()));
                playItemCV.put("duration", playItem.getDuration());
                playItemCV.put("position", playItem.getPosition());
                playItemCV.put("category_id", playItem.getCategoryId());
                playItemCV.put("allowed_heart", DownloadDbConstant.booleanToInt(playItem.isAllowedHeart()));
                playItemCV.put("allowed_hate", DownloadDbConstant.booleanToInt(playItem.isAllowedHate()));
                playItemCV.put("clock_id", playItem.getClockId());
                playItemCV.put("intercuttime", playItem.getIntercutTime());
                playItemCV.put("host", playItem.getHost());
                playItemCV.put("share_url", playItem.getShareUrl());
                playItemCV.put("downloaded_size", downloadItem.getDownloadedSize());
                playItemCV.put("total_size", downloadItem.getTotalSize());
                playItemCV.put("download_status", downloadItem.getDownloadStatus());
            }
        }
        return playItemCV;
    }

    /**
     * *****************辅助方法***********************
     */
    private void closeDB(SQLiteDatabase db) {
        // Close failures are printed and swallowed, so closeDB never throws.
        if (db != null) {
            try {
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Skips a null cursor. Any exception from close is printed and not rethrown, so it cannot hide
     * an exception already leaving a try block.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats a null cursor or a count of zero or less as empty. Callers rely on this before
     * calling moveToFirst or getCount.
     */
    private boolean isCursorEmpty(Cursor cursor) {
        return cursor == null || 0 >= cursor.getCount();
    }
}
