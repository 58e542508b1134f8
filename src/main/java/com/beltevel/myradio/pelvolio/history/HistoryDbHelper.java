/*
 * Creates the history.db SQLite file at schema version 3 with a single play_history table, and
 * handles version changes by discarding data. HistoryDbManager builds one helper and opens its
 * writable database, and the framework then calls onCreate, onUpgrade or onDowngrade as the stored
 * version requires. Every upgrade and downgrade path drops the table and recreates it through
 * onCreate, so stored history does not survive a version change.
 */
package com.beltevel.myradio.pelvolio.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens and creates the play history database.
 */
public class HistoryDbHelper extends SQLiteOpenHelper {

	private static final Logger log = LoggerFactory.getLogger(HistoryDbHelper.class);
	public static final String TABLE_AUDIO = "play_history"; // 历史 表名

	public HistoryDbHelper(Context context) {
		// Version 3 here has to agree with the hard-coded upper bound of the upgrade loop and the
		// value passed to setVersion in onUpgrade.
		super(context, "history.db", null, 3);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		int dbVersion = db.getVersion();
		log.info("--- onCreate， dbVersion: {}", dbVersion);
		createTables(db);
	}

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		log.info("--- onUpgrade, oldVersion: {}, newVersion: {}", oldVersion, newVersion);

		try{
			db.beginTransaction();

			boolean success = false;
			// Walks every version from the stored one up to 3. For example, oldVersion 1 visits 1
			// (no case), then 2 and 3, so the table is rebuilt twice. success becomes true only
			// when a case ran, and only then is the transaction marked successful; an exception
			// leaves it unmarked, so endTransaction rolls it back.
			for (int fromVersion = oldVersion; fromVersion <= 3; ++fromVersion) {
				switch (fromVersion) {
				case 2: {
					success = this.migrateToV2(db);
					break;
				}
				case 3: {
					success = this.migrateToV3(db);
					break;
				}
				}
			}
			if(success){
				db.setVersion(3);
				db.setTransactionSuccessful();
			}
		} catch (Throwable e){
			log.error("--- onUpgrade, error: {}", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Downgrades also rebuild the table, so all saved rows are lost.
		dropTables(db);
		this.onCreate(db);
	}

	/**
	 * rebuild all
	 */
	private boolean migrateToV2(SQLiteDatabase db) {
		dropTables(db);
		this.onCreate(db);
		return true;
	}

	private boolean migrateToV3(SQLiteDatabase db){
		dropTables(db);
		this.onCreate(db);
		return true;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	private void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIO);
	}

	private static void createTables(SQLiteDatabase db) {

		StringBuffer sqlPlayHistory = new StringBuffer();
		sqlPlayHistory.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_AUDIO)
				.append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,").append("type")
				.append(" TEXT,").append("radioId").append(" TEXT,").append("radioTitle")
				.append(" TEXT,").append("pic_url").append(" TEXT,").append("audioId")
				.append(" TEXT,").append("audioTitle").append(" TEXT,").append("playUrl")
				.append(" TEXT,").append("offlinePlayUrl").append(" TEXT,").append("playedTime")
				.append(" INTEGER,").append("duration").append(" INTEGER,").append("isOffline")
				.append(" INTEGER,").append("orderNum").append(" INTEGER,").append("shareUrl")
				.append(" TEXT,").append("timestamp").append(" TEXT)");

		log.debug("{}:-----------------------\n{}", TABLE_AUDIO, sqlPlayHistory);

		db.execSQL(sqlPlayHistory.toString());
	}
}
