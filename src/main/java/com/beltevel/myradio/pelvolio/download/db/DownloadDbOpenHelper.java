/*
 * Opens the download database at the path given by DownloadDbUtils.getDatabasePath, with schema
 * version 1. A new file gets all four tables from DownloadTableCreator. Opening a file with a
 * higher stored version drops the four tables and recreates them, which discards their rows.
 */
package com.beltevel.myradio.pelvolio.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库帮助类
 */
public class DownloadDbOpenHelper extends SQLiteOpenHelper {

	private static final Logger log = LoggerFactory.getLogger(DownloadDbOpenHelper.class);
	public final static String TAG = DownloadDbOpenHelper.class.getSimpleName();

	public DownloadDbOpenHelper(Context context) {
		// Version 1 is compared with the file's stored version to choose between onCreate,
		// onUpgrade and onDowngrade; a null factory gives default cursors.
		super(context, DownloadDbUtils.getDatabasePath(),
				null, 1);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		int dbVersion = db.getVersion();

		log.info("--- onCreate\uff0c dbVersion: {}" , dbVersion);
		// Every statement uses CREATE TABLE IF NOT EXISTS, so calling this again after
		// dropAllTables, as onDowngrade does, works.
		DownloadDbUtils.DownloadTableCreator.createTable(db, "play_item");
		DownloadDbUtils.DownloadTableCreator.createTable(db, "radio_list");
		DownloadDbUtils.DownloadTableCreator.createTable(db, "program_item");
		DownloadDbUtils.DownloadTableCreator.createTable(db, "radio_play_item");

	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.info("--- onUpgrade, oldVersion: {}, newVersion: {}" , oldVersion, newVersion);

		// The transaction is marked successful only when a migration step returns true; otherwise
		// endTransaction rolls back anything done inside it.
		try {
			db.beginTransaction();
			boolean migrated = false;
			for (int v = oldVersion; v <= 1; ++v) {
				switch (v) {
				case 2:
					migrated = migrateToVersion2(db);
					break;
				default:
					break;
				}
			}
			if (migrated) {
				db.setVersion(1);
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			log.warn("--- onUpgrade, error:  {}", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		log.debug("onDowngrade\u3000oldVersion:{} niewVersion:{}", oldVersion, newVersion);
		// Dropping before recreating means a downgrade always starts from empty tables.
		dropAllTables(db);
		onCreate(db);

	}

	private boolean migrateToVersion2(SQLiteDatabase db) {
		return false;
	}
	
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS play_item");
        db.execSQL("DROP TABLE IF EXISTS radio_list");
        db.execSQL("DROP TABLE IF EXISTS program_item");
        db.execSQL("DROP TABLE IF EXISTS radio_play_item");
    }
}
