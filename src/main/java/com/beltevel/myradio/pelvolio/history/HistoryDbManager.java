/*
 * Stores and reads the play history through a single process-wide instance that holds one writable
 * SQLite database opened from HistoryDbHelper. recordPlay turns a PlayItem into a HistoryItem,
 * then updates the rows with that audioId or inserts a new one, so each audio keeps one row whose
 * timestamp and position follow the latest play. getRecentHistory reads the ten newest rows back
 * into HistoryItem objects. Writes and lookups are synchronized on the instance, and the query
 * methods close their cursors in finally blocks.
 */
package com.beltevel.myradio.pelvolio.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 播放历史数据管理
 */
public class HistoryDbManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile HistoryDbManager instance;
    private static final Logger log = LoggerFactory.getLogger(HistoryDbManager.class);
    private Context context = null;
    private HistoryDbHelper dbHelper = null;
    private Map<String, String> keyValueMap = new HashMap<>();
    private SQLiteDatabase database;

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument. A null context on that first call makes the constructor throw
     * IllegalArgumentException.
     */
    public static HistoryDbManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HistoryDbManager.class) {
                if (instance == null) {
                    instance = new HistoryDbManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Constructor is private as this class is a singleton
     *
     * @param context The context
     */
    private HistoryDbManager(Context context) {
        log.info("----- init HistoryDbManager");
        if (context == null) {
            throw new IllegalArgumentException("context is Null!");
        }

        this.context = context;
        dbHelper = new HistoryDbHelper(this.context);
        // Opening here triggers the helper's create or upgrade step, and this one database object
        // serves every later call.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Null-safe; a failure while closing is printed and swallowed so it cannot replace the
     * caller's result or exception.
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
     * 判断Cursor是否为空
     */
    private boolean isCursorEmpty(Cursor cursor) {
        // A null cursor and a cursor with zero rows both count as empty.
        return (cursor == null || cursor.getCount() <= 0) ? true : false;
    }

    /**
     * save history, ignore if same.
     *
     * @throws Throwable
     */
    public synchronized void saveHistory(HistoryItem historyItem) throws Throwable {
        Cursor cursor = null;
        try {
            // Deduplicates on audioId: the row is inserted only when no row has that id, otherwise
            // the call does nothing. A null historyItem throws NullPointerException here.
            String audioId = historyItem.getAudioId();
            boolean hasAudio = hasAudio(audioId);
            if (!hasAudio) {
                ContentValues cv = toContentValues(historyItem);
                database.insert(HistoryDbHelper.TABLE_AUDIO, null, cv);
            }

        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Maps each field to its play_history column (picUrl goes to pic_url); a null item yields null
     * rather than an empty set of values.
     */
    private ContentValues toContentValues(HistoryItem historyItem) {
        ContentValues historyItemCV;
        if (historyItem == null) {
            historyItemCV = null;
        } else {
            historyItemCV = new ContentValues();
            historyItemCV.put("type", historyItem.getType());
            historyItemCV.put("radioId", historyItem.getRadioId());
            historyItemCV.put("radioTitle", historyItem.getRadioTitle());
            historyItemCV.put("pic_url", historyItem.getPicUrl());
            historyItemCV.put("audioId", historyItem.getAudioId());
            historyItemCV.put("audioTitle", historyItem.getAudioTitle());
            historyItemCV.put("playUrl", historyItem.getPlayUrl());
            historyItemCV.put("offlinePlayUrl", historyItem.getOfflinePlayUrl());
            historyItemCV.put("playedTime", historyItem.getPlayedTime());
            historyItemCV.put("duration", historyItem.getDuration());
            // The boolean is stored as 1 or 0 in the INTEGER column, and readHistoryList turns it
            // back into true only for 1.
            historyItemCV.put("isOffline", historyItem.isOffline());
            historyItemCV.put("orderNum", historyItem.getOrderNum());
            historyItemCV.put("shareUrl", historyItem.getShareUrl());
            historyItemCV.put("timestamp", historyItem.getTimestamp());
        }
        return historyItemCV;
    }

    /**
     * check if has audio
     *
     * @throws Throwable
     */
    public synchronized boolean hasAudio(String audioId) throws Throwable {
        Cursor cursor = null;
        boolean result = false;
        try {
            String condition = "audioId=?";
            // Only whether a row exists matters; the ordering does not change the result, which is
            // true once any row matches.
            String select = "SELECT audioId FROM play_history WHERE " + condition + " ORDER BY timestamp DESC";
            cursor = database.rawQuery(select, new String[]{audioId});
            result = (isCursorEmpty(cursor)) ? false : true;
            return result;

        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * clear all history item
     */
    public synchronized void clearAll() {
        database.delete(HistoryDbHelper.TABLE_AUDIO, null, null);
    }

    /**
     * Overwrites every column, audioId included with the same value, in all rows whose audioId
     * matches; if none match, nothing changes. A null entry throws NullPointerException at
     * getAudioId.
     */
    public synchronized void updateHistory(HistoryItem entry) throws Throwable {
        ContentValues cv = toContentValues(entry);
        String whereClause = "audioId=?";
        String audioId = entry.getAudioId();
        database.update(HistoryDbHelper.TABLE_AUDIO, cv, whereClause, new String[]{audioId});
    }

    /**
     * get recent history list
     */
    public List<HistoryItem> getRecentHistory() {
        List<HistoryItem> historyItemList = null;
        Cursor cursor = null;
        try {
            // Newest first by the timestamp column, capped at 10 rows; with no rows the result is
            // an empty list, not null.
            String query = "SELECT * FROM play_history ORDER BY timestamp DESC LIMIT 10";
            cursor = database.rawQuery(query, null);
            historyItemList = readHistoryList(cursor);
            return historyItemList;

        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Expects an unread cursor: it moves to the first row and builds one HistoryItem per row until
     * moveToNext fails, looking up each column index by name.
     */
    private ArrayList<HistoryItem> readHistoryList(Cursor cursor) {
        ArrayList<HistoryItem> historyList = new ArrayList();
        if (!isCursorEmpty(cursor)) {
            cursor.moveToFirst();
            do {
                HistoryItem historyItemEntry = new HistoryItem();
                historyItemEntry.setType(cursor.getString(cursor.getColumnIndex("type")));
                historyItemEntry.setRadioId(cursor.getString(cursor.getColumnIndex("radioId")));
                historyItemEntry.setRadioTitle(cursor.getString(cursor.getColumnIndex("radioTitle")));
                historyItemEntry.setAudioId(cursor.getString(cursor.getColumnIndex("audioId")));
                historyItemEntry.setAudioTitle(cursor.getString(cursor.getColumnIndex("audioTitle")));
                historyItemEntry.setPlayUrl(cursor.getString(cursor.getColumnIndex("playUrl")));
                historyItemEntry.setOfflinePlayUrl(cursor.getString(cursor.getColumnIndex("offlinePlayUrl")));
                historyItemEntry.setPlayedTime(cursor.getLong(cursor.getColumnIndex("playedTime")));
                historyItemEntry.setDuration(cursor.getLong(cursor.getColumnIndex("duration")));
                historyItemEntry.setOffline(cursor.getInt(cursor.getColumnIndex("isOffline")) == 1 ? true : false);
                historyItemEntry.setOrderNum(cursor.getLong(cursor.getColumnIndex("orderNum")));
                historyItemEntry.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                historyItemEntry.setPicUrl(cursor.getString(cursor.getColumnIndex("pic_url")));
                historyItemEntry.setShareUrl(cursor.getString(cursor.getColumnIndex("shareUrl")));
                historyList.add(historyItemEntry);
            } while (cursor.moveToNext());
        }
        return historyList;
    }

    /**
     * record new play
     */
    public void recordPlay(PlayItem playItem) {
        // A null item is ignored and nothing is written.
        if (playItem == null) {
            return;
        }

        HistoryItem historyItemEntry = new HistoryItem();

        // Every recorded play gets type "0". The album id and audio id become strings via
        // String.valueOf to match the TEXT columns and the bound audioId query argument.
        historyItemEntry.setType("0");
        historyItemEntry.setRadioId(String.valueOf(playItem.getAlbumId()));
        historyItemEntry.setRadioTitle(playItem.getAlbumName());
        historyItemEntry.setAudioId(String.valueOf(playItem.getAudioId()));
        historyItemEntry.setAudioTitle(playItem.getAudioName());
        historyItemEntry.setPlayUrl(playItem.getPlayUrl());
        historyItemEntry.setOfflinePlayUrl(playItem.getOfflinePlayUrl());
        historyItemEntry.setPlayedTime(playItem.getPosition());
        historyItemEntry.setDuration(playItem.getDuration());
        historyItemEntry.setOffline(playItem.isOffline());
        historyItemEntry.setOrderNum(playItem.getOrderNum());
        // getRecentHistory sorts on this wall-clock time in milliseconds, so replaying an audio
        // brings its row to the front.
        historyItemEntry.setTimestamp(System.currentTimeMillis());
        historyItemEntry.setPicUrl(playItem.getAlbumPic());
        historyItemEntry.setShareUrl(playItem.getShareUrl());

        try {
            // An existing audioId is updated in place, which refreshes position and timestamp
            // instead of adding a second row. A failure from either path is logged and swallowed,
            // so callers never see it.
            if (hasAudio(historyItemEntry.getAudioId())) {
                updateHistory(historyItemEntry);
            } else {
                saveHistory(historyItemEntry);
            }
        } catch (Throwable throwable) {
            log.warn("save history failed");
            throwable.printStackTrace();
        }
    }
}
