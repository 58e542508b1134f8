/*
 * Static helpers for the download database: a 0/1 conversion for flag columns, the database
 * location under the SD card, and DownloadTableCreator, which builds the CREATE TABLE statement
 * for each of four tables by name. deleteDatabaseFolder and getDatabasePath build the same
 * directory from SdCardUtil.getSdcardPath, so they must change together: the folder prepared by
 * the first is where the second places download.db. DownloadDbOpenHelper calls createTable once
 * per table, and DownloadDbManager reads and writes program_item by the column names defined here.
 */
package com.beltevel.myradio.pelvolio.download.db;

import android.database.sqlite.SQLiteDatabase;

import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库工具类
 */
public class DownloadDbUtils {

	private static final Logger log = LoggerFactory.getLogger(DownloadDbUtils.class);
	public final static String TAG = DownloadDbUtils.class.getSimpleName();

	/**
	 * Only 1 maps to true; 0, 2 and -1 all map to false, and the result is a boxed Boolean.
	 */
	public static Boolean intToBoolean(int i) {
		return i == 1;
	}

	/**
	 * Auto-unboxing throws NullPointerException for a null argument; the manager always passes
	 * Boolean.valueOf, which is never null.
	 */
	public static int booleanToInt(Boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * Builds <sdcard>/pelvolio/database and passes it to FileUtils.ensureDirectory. Nothing happens
	 * when no SD card path is available.
	 */
	public static void deleteDatabaseFolder() {
		// The card path is read on every call, the same way getDatabasePath reads it.
		String sdcard = SdCardUtil.getSdcardPath();
		if (sdcard != null) {
			String databaseDirectory = new StringBuffer().append(sdcard)
					.append(File.separator).append("pelvolio")
					.append(File.separator).append("database").toString();
			FileUtils.ensureDirectory(new File(databaseDirectory));
		}
	}

	/**
	 * With an SD card path of "/sdcard" this returns "/sdcard/pelvolio/database/download.db". With
	 * no SD card it returns the bare name "download.db", which SQLiteOpenHelper resolves inside
	 * the app's own database directory.
	 */
	public static String getDatabasePath() {
		String databasePath = null;
		String sdcard = SdCardUtil.getSdcardPath();
		if (sdcard == null) {
			// sdcard不存在，则在app的private目录下进行存储
			databasePath = "download.db";
		} else {
			databasePath = new StringBuffer().append(sdcard)
					.append(File.separator).append("pelvolio")
					.append(File.separator).append("database")
					.append(File.separator).append("download.db")
					.toString();
		}

		return databasePath;
	}
	
    /**
     * Turns a table name into its CREATE TABLE statement and runs it on the given database.
     */
    public static class DownloadTableCreator {

        /**
         * Names are matched exactly and case-sensitively; any other name creates nothing and
         * raises no error.
         */
        public static void createTable(SQLiteDatabase db, String tableName) {
            if ("play_item".equals(tableName)) {
                createPlayItemTable(db);
            } else if ("radio_list".equals(tableName)) {
                createRadioListTable(db);
            } else if ("program_item".equals(tableName)) {
                createProgramItemTable(db);
            } else if ("radio_play_item".equals(tableName)) {
                createRadioPlayItemTable(db);
            }
        }

        /**
         * play_item has the same columns as program_item except is_heard, position and
         * download_status.
         */
        private static void createPlayItemTable(SQLiteDatabase db) {
            StringBuffer sqlPlayItem = new StringBuffer();
            // IF NOT EXISTS leaves an existing table and its rows alone, so changing a column list
            // here does not change a table that already exists.
            sqlPlayItem.append("CREATE TABLE IF NOT EXISTS ")
            .append("play_item")
            .append("(")
            .append("_id")
            .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("audio_id")
            .append(" TEXT,")
            .append("album_id")
            .append(" TEXT,")
            .append("album_name")
            .append(" TEXT,")
            .append("title")
            .append(" TEXT,")
            .append("play_url")
            .append(" TEXT,")
            .append("pic_url")
            .append(" TEXT,")
            .append("offline_pic_url")
            .append(" TEXT,")
            .append("offline_play_url")
            .append(" TEXT,")
            .append("order_num")
            .append(" INTEGER,")
            .append("hearted")
            .append(" INTEGER,")
            .append("offline_is_offline")
            .append(" INTEGER,")
            .append("hated")
            .append(" INTEGER,")
            .append("duration")
            .append(" INTEGER,")
            .append("category_id")
            .append(" TEXT,")
            .append("allowed_heart")
            .append(" INTEGER,")
            .append("allowed_hate")
            .append(" INTEGER,")
            .append("clock_id")
            .append(" TEXT,")
            .append("intercuttime")
            .append(" INTEGER,")
            .append("host")
            .append(" TEXT,")
            .append("share_url")
            .append(" TEXT,")
            .append("downloaded_size").append(" INTEGER,")
            .append("total_size").append(" INTEGER")
            .append(")");

            log.info("{}:-----------------------\n{}", "play_item", sqlPlayItem);
            // execSQL throws SQLException on a bad statement, and that propagates out of onCreate.
            db.execSQL(sqlPlayItem.toString());
        }

        /**
         * These are the columns DownloadDbManager maps in cursorToPrograms and toContentValues; a
         * column added here has to be added in both. audio_id has no UNIQUE constraint, and only
         * the check in saveProgram keeps it to one row per audio item.
         */
        private static void createProgramItemTable(SQLiteDatabase db) {
            StringBuffer sqlPlayItem = new StringBuffer();
            sqlPlayItem.append("CREATE TABLE IF NOT EXISTS ")
            .append("program_item")
            .append("(")
            .append("_id")
            .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("audio_id")
            .append(" TEXT,")
            .append("album_id")
            .append(" TEXT,")
            .append("album_name")
            .append(" TEXT,")
            .append("title")
            .append(" TEXT,")
            .append("play_url")
            .append(" TEXT,")
            .append("pic_url")
            .append(" TEXT,")
            .append("offline_pic_url")
            .append(" TEXT,")
            .append("offline_play_url")
            .append(" TEXT,")
            .append("order_num")
            .append(" INTEGER,")
            .append("hearted")
            .append(" INTEGER,")
            .append("is_heard")
            .append(" INTEGER,")
            .append("offline_is_offline")
            .append(" INTEGER,")
            .append("hated")
            .append(" INTEGER,")
            .append("duration")
            .append(" INTEGER,")
            .append("position")
            .append(" INTEGER,")
            .append("category_id")
            .append(" TEXT,")
            .append("allowed_heart")
            .append(" INTEGER,")
            .append("allowed_hate")
            .append(" INTEGER,")
            .append("clock_id")
            .append(" TEXT,")
            .append("intercuttime")
            .append(" INTEGER,")
            .append("host")
            .append(" TEXT,")
            .append("share_url")
            .append(" TEXT,")
            .append("downloaded_size").append(" INTEGER,")
            .append("total_size").append(" INTEGER,")
            .append("download_status").append(" INTEGER")
            .append(")");

            log.info("{}:-----------------------\n{}", "play_item", sqlPlayItem);
            // Runs in the order createTable is called from onCreate, after play_item and
            // radio_list.
            db.execSQL(sqlPlayItem.toString());
        }

        /**
         * One row per radio with paging fields, the id of the playing item, a time, a type, and
         * remote image and cover URLs each paired with a local path. radio_is_follow is stored as
         * TEXT rather than as a 0/1 INTEGER flag.
         */
        private static void createRadioListTable(SQLiteDatabase db) {
            StringBuffer sqlRadioList = new StringBuffer();
            sqlRadioList.append("CREATE TABLE IF NOT EXISTS ")
            .append("radio_list")
            .append("(")
            .append("_id")
            .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("radio_id")
            .append(" TEXT,")
            .append("page_size")
            .append(" INTEGER,")
            .append("page_num")
            .append(" INTEGER,")
            .append("playing_item_id")
            .append(" TEXT,")
            .append("time")
            .append(" INTEGER,")
            .append("type")
            .append(" INTEGER,")
            .append("radio_name")
            .append(" TEXT,")
            .append("radio_image_url")
            .append(" TEXT,")
            .append("radio_image_local_url")
            .append(" TEXT,")
            .append("radio_cover_url")
            .append(" TEXT,")
            .append("radio_cover_local_url")
            .append(" TEXT,")
            .append("radio_listener")
            .append(" TEXT,")
            .append("radio_is_follow")
            .append(" TEXT,")
            .append("radio_description")
            .append(" TEXT,")
            .append("total_setting_time")
            .append(" INTEGER,")
            .append("radio_status")
            .append(" INTEGER")
            .append(")");

            log.info("{}:-----------------------\n{}", "radio_list", sqlRadioList);
            // Uses the same IF NOT EXISTS rule as the other tables, so repeated creation is
            // harmless.
            db.execSQL(sqlRadioList.toString());
        }

        /**
         * Links radio_id to audio_id and keeps per-entry is_insert, is_heard, position and
         * download_status values as INTEGER columns.
         */
        private static void createRadioPlayItemTable(SQLiteDatabase db) {
            StringBuffer sqlRadioPlayItem = new StringBuffer();
            sqlRadioPlayItem.append("CREATE TABLE IF NOT EXISTS ")
            .append("radio_play_item")
            .append("(")
            .append("_id")
            .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
            .append("radio_id")
            .append(" TEXT,")
            .append("is_insert")
            .append(" INTEGER,")
            .append("is_heard")
            .append(" INTEGER,")
            .append("position")
            .append(" INTEGER,")
            .append("download_status")
            .append(" INTEGER,")
            .append("audio_id")
            .append(" TEXT")
            .append(")");

            log.info("{}:-----------------------\n{}", "radio_play_item", sqlRadioPlayItem);
            // This is the last of the four statements that onCreate triggers through createTable.
            db.execSQL(sqlRadioPlayItem.toString());
        }
    }
}
