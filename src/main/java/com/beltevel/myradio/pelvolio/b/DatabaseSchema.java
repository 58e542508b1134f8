/*
 * Holds the SQL that builds the five local tables: radio_list, play_item, radio_play_item,
 * play_list and statistic_list. TableCreator.createTable picks a builder by exact table name. Each
 * builder logs its CREATE TABLE text and then runs it on the given database. Three builders also
 * add a unique index that rejects duplicate ids.
 */
package com.beltevel.myradio.pelvolio.b;

import android.database.sqlite.SQLiteDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseSchema {

	private static final Logger logger = LoggerFactory.getLogger(DatabaseSchema.class);

	public static class TableCreator {

		/**
		 * Names are matched case-sensitively. An unrecognized name, or a null one, matches no
		 * branch and creates nothing.
		 */
		public static void createTable(SQLiteDatabase db, String table) {
			if ("radio_list".equals(table)) {
				createRadioListTable(db);
			} else if ("play_item".equals(table)) {
				createPlayItemTable(db);
			} else if ("radio_play_item".equals(table)) {
				createRadioPlayItemTable(db);
			} else if ("play_list".equals(table)) {
				createPlayListTable(db);
			} else if ("statistic_list".equals(table)) {
				createStatisticListTable(db);
			}
		}

		private static void createRadioListTable(SQLiteDatabase db) {
			StringBuffer sql = new StringBuffer();
			// Each table uses an autoincrementing integer _id as its primary key, so rows get ids
			// without the caller supplying one.
			sql.append("CREATE TABLE IF NOT EXISTS " + "radio_list"
					+ "(" + "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "radio_id" + " TEXT,"
					+ "page_size" + " INTEGER,"
					+ "next_page" + " INTEGER,"
					+ "pre_page" + " INTEGER,"
					+ "playing_item_id" + " TEXT,"
					+ "time" + " INTEGER,"
					+ "type" + " INTEGER)");
			logger.debug("radio_list:-----------------------\n" + sql);
			db.execSQL(sql.toString());

			// Unlike the table statement, the index statement has no IF NOT EXISTS. This builder
			// therefore expects that radio_list does not exist yet, or execSQL throws when it
			// reaches the index. The index allows at most one row per radio_id.
			sql = new StringBuffer();
			sql.append("CREATE UNIQUE INDEX radio_id_index ").append("ON ")
					.append("radio_list").append("(")
					.append("radio_id").append(")");
			db.execSQL(sql.toString());
		}

		private static void createPlayItemTable(SQLiteDatabase db) {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE IF NOT EXISTS " + "play_item"
					+ "(" + "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "audio_id" + " TEXT,"
					+ "album_id" + " TEXT,"
					+ "album_name" + " TEXT,"
					+ "title" + " TEXT,"
					+ "play_url" + " TEXT,"
					+ "pic_url" + " TEXT,"
					+ "share_url" + " TEXT,"
					+ "offline_pic_url" + " TEXT,"
					+ "offline_play_url" + " TEXT,"
					+ "order_num" + " INTEGER,"
					+ "hearted" + " INTEGER,"
					+ "is_offline" + " INTEGER,"
					+ "hated" + " INTEGER,"
					+ "duration" + " INTEGER,"
					+ "category_id" + " TEXT,"
					+ "allowed_heart" + " INTEGER,"
					+ "allowed_hate" + " INTEGER,"
					+ "intercuttime" + " INTEGER,"
					+ "host" + " TEXT)");
			logger.debug("{}:-----------------------\n{}",
					"play_item", sql);
			db.execSQL(sql.toString());

			// This index allows at most one play_item row per audio_id. The same no-IF-NOT-EXISTS
			// precondition applies as for radio_list.
			sql = new StringBuffer();
			sql.append("CREATE UNIQUE INDEX audio_id_index ").append("ON ")
					.append("play_item").append("(")
					.append("audio_id").append(")");
			db.execSQL(sql.toString());
		}

		private static void createRadioPlayItemTable(SQLiteDatabase db) {
			StringBuffer sql = new StringBuffer();
			// order_id is declared FLOAT, so ordering values can fall between existing ones, for
			// example 1.5 between 1 and 2.
			sql.append("CREATE TABLE IF NOT EXISTS "
					+ "radio_play_item" + "("
					+ "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "radio_id" + " TEXT,"
					+ "order_id" + " FLOAT,"
					+ "is_insert" + " INTEGER,"
					+ "is_heard" + " INTEGER,"
					+ "clock_id" + " TEXT,"
					+ "position" + " INTEGER,"
					+ "audio_id" + " TEXT)");
			logger.debug("{}:-----------------------\n{}",
					"radio_play_item", sql);
			db.execSQL(sql.toString());

			// This composite index allows the same audio_id under different radio_ids, but only
			// once per radio_id.
			sql = new StringBuffer();
			sql.append("CREATE UNIQUE INDEX radio_audio_index ").append("ON ")
					.append("radio_play_item")
					.append("(").append("radio_id").append(",")
					.append("audio_id").append(")");
			db.execSQL(sql.toString());
		}

		/**
		 * play_list gets no index, so duplicate radio_id rows are allowed.
		 */
		private static void createPlayListTable(SQLiteDatabase db) {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE IF NOT EXISTS " + "play_list"
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "radio_id" + " TEXT)");
			logger.debug("{}:-----------------------\n{}",
					"play_list", sql);
			db.execSQL(sql.toString());

		}

		/**
		 * statistic_list stores type and value pairs without any uniqueness rule. It is the only
		 * table that DatabaseHelper.onCreate builds.
		 */
		private static void createStatisticListTable(SQLiteDatabase db) {
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE TABLE IF NOT EXISTS "
					+ "statistic_list" + "("
					+ "_id"
					+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "type" + " INTEGER,"
					+ "value" + " TEXT)");
			logger.debug("{}:-----------------------\n{}",
					"statistic_list", sql);
			db.execSQL(sql.toString());
		}

		// 以上是创建table, 用static类,不用再实例化
	}
}
