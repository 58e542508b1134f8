/*
 * Defines the SQLite schema for radio storage: table and column names, a factory that runs each
 * table's CREATE statements, int/boolean converters for flag columns, and SQL strings whose ?
 * placeholders callers bind. TableCreateFactory.createTable sends a table name to one private
 * builder. Each builder runs CREATE TABLE IF NOT EXISTS, and three of them then add a CREATE
 * UNIQUE INDEX: radio_list gets one row per radio_id, play_item one row per audio_id and
 * radio_play_item one row per (radio_id, audio_id) pair. The query strings join these tables
 * through radio_id and audio_id, and radio_list.playing_item_id holds an audio_id.
 */
package com.beltevel.myradio.pelvolio.storage;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBConstant {

    private static final Logger logger = LoggerFactory.getLogger(DBConstant.class);

    /**
     * Encoding for boolean flags stored in INTEGER columns; intToBoolean and booleanToInt convert
     * between it and Boolean.
     */
    public static final int VALUE_TRUE = 1;
    public static final int VALUE_FALSE = 0;

    /**
     * Only exactly VALUE_TRUE (1) gives true; 0 and every other value, such as 2 or -1, give
     * false.
     */
    public static Boolean intToBoolean(int value) {
        return value == VALUE_TRUE ? true : false;
    }

    /**
     * The argument is unboxed, so a null Boolean throws NullPointerException; true gives 1 and
     * false gives 0.
     */
    public static int booleanToInt(Boolean value) {
        return value ? VALUE_TRUE : VALUE_FALSE;
    }

    /**
     * Builds tables one at a time by name, so the caller decides which of the five tables exist.
     */
    public static class TableCreateFactory {

        /**
         * Matches with equals against the table-name constants, so the name must match exactly,
         * case included; an unknown or null name matches no branch and the method returns without
         * running any SQL or raising an error.
         */
        public static void createTable(SQLiteDatabase db, String tableName) {
            if (TABLE_RADIO_LIST.equals(tableName)) {
                createTableRadioList(db);
            } else if (TABLE_PLAY_ITEM.equals(tableName)) {
                createTablePlayItem(db);
            } else if (TABLE_RADIO_PLAY_ITEM.equals(tableName)) {
                createTableRadioPlayItem(db);
            } else if (TABLE_PLAY_LIST.equals(tableName)) {
                createTablePlayList(db);
            } else if (TABLE_STATISTIC_LIST.equals(tableName)) {
                createTableStatisticList(db);
            }
        }

        /**
         * Each radio_list row keeps per-radio paging values, a time, a type and the audio_id of
         * the item being played.
         */
        private static void createTableRadioList(SQLiteDatabase db) {
            StringBuffer sqlRadioList = new StringBuffer();
            sqlRadioList.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_RADIO_LIST).append("(")
                    .append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_RADIO_ID).append(" TEXT,")
                    .append(FIELD_PAGE_SIZE).append(" INTEGER,")
                    .append(FIELD_NEXT_PAGE).append(" INTEGER,")
                    .append(FIELD_PRE_PAGE).append(" INTEGER,")
                    .append(FIELD_PLAYING_ITEM_ID).append(" TEXT,")
                    .append(FIELD_TIME).append(" INTEGER,")
                    .append(FIELD_TYPE).append(" INTEGER")
                    .append(")");
            logger.debug(TABLE_RADIO_LIST + ":-----------------------\n" + sqlRadioList);
            // Runs before the index statement below, which needs the table to exist; execSQL
            // throws SQLException on failure, and nothing in this class catches it.
            db.execSQL(sqlRadioList.toString());

            StringBuffer sqlIndex = new StringBuffer();
            // The index name is built from the column name, giving radio_id_index. The table
            // statement tolerates an existing table but this one has no IF NOT EXISTS, so running
            // it again while the index exists makes execSQL throw. Because the index is unique, a
            // second row with the same radio_id is rejected unless the insert uses a conflict
            // strategy.
            sqlIndex.append("CREATE UNIQUE INDEX ").append(FIELD_RADIO_ID + "_index ")
                    .append("ON ").append(TABLE_RADIO_LIST)
                    .append("(").append(FIELD_RADIO_ID).append(")");
            db.execSQL(sqlIndex.toString());

        }

        /**
         * Holds one row per audio no matter how many radios list it; per-radio data such as order,
         * heard state and clock lives in radio_play_item instead.
         */
        private static void createTablePlayItem(SQLiteDatabase db) {
            StringBuffer sqlPlayItem = new StringBuffer();
            sqlPlayItem.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_PLAY_ITEM).append("(")
                    .append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_AUDIO_ID).append(" TEXT,")
                    .append(FIELD_ALBUM_ID).append(" TEXT,")
                    .append(FIELD_ALBUM_NAME).append(" TEXT,")
                    .append(FIELD_TITLE).append(" TEXT,")
                    .append(FIELD_PLAY_URL).append(" TEXT,")
                    .append(FIELD_PIC_URL).append(" TEXT,")
                    .append(FIELD_SHARE_URL).append(" TEXT,")
                    .append(FIELD_OFFLINE_PIC_URL).append(" TEXT,")
                    .append(FIELD_OFFLINE_PLAY_URL).append(" TEXT,")
                    .append(FIELD_ORDER_NUM).append(" INTEGER,")
                    .append(FIELD_HEARTED).append(" INTEGER,")
                    .append(FIELD_IS_OFFLINE).append(" INTEGER,")
                    .append(FIELD_HATED).append(" INTEGER,")
                    .append(FIELD_DURATION).append(" INTEGER,")
                    .append(FIELD_CATEGORY_ID).append(" TEXT,")
                    .append(FIELD_ALLOWED_HEART).append(" INTEGER,")
                    .append(FIELD_ALLOWED_HATE).append(" INTEGER,")
                    .append(FIELD_INTERCUTTIME).append(" INTEGER,")
                    .append(FIELD_HOST).append(" TEXT")
                    .append(")");

            logger.debug("{}:-----------------------\n{}", TABLE_PLAY_ITEM, sqlPlayItem);
            db.execSQL(sqlPlayItem.toString());

            StringBuffer sqlIndex = new StringBuffer();
            // Gives audio_id_index; index names are global within an SQLite database, so the
            // radio_play_item index must use a different name, which it does.
            sqlIndex.append("CREATE UNIQUE INDEX ").append(FIELD_AUDIO_ID + "_index ")
                    .append("ON ").append(TABLE_PLAY_ITEM)
                    .append("(").append(FIELD_AUDIO_ID).append(")");
            db.execSQL(sqlIndex.toString());
        }

        /**
         * Links a radio to an audio. order_id is FLOAT, so a value can fall between two existing
         * ones, e.g. 1.5 between 1 and 2; the ordering queries sort on it.
         */
        private static void createTableRadioPlayItem(SQLiteDatabase db) {
            StringBuffer sqlRadioPlayItem = new StringBuffer();
            sqlRadioPlayItem.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_RADIO_PLAY_ITEM).append("(")
                    .append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_RADIO_ID).append(" TEXT,")
                    .append(FIELD_ORDER_ID).append(" FLOAT,")
                    .append(FIELD_IS_INSERT).append(" INTEGER,")
                    .append(FIELD_IS_HEARD).append(" INTEGER,")
                    .append(FIELD_CLOCK_ID).append(" TEXT,")
                    .append(FIELD_POSITION).append(" INTEGER,")
                    .append(FIELD_AUDIO_ID).append(" TEXT")
                    .append(")");

            logger.debug("{}:-----------------------\n{}", TABLE_RADIO_PLAY_ITEM, sqlRadioPlayItem);
            db.execSQL(sqlRadioPlayItem.toString());

            StringBuffer sqlIndex = new StringBuffer();
            // Composite unique index: the same audio_id may appear under several radios, but only
            // once per radio. For example, (r1, a1) and (r2, a1) both insert, while a second (r1,
            // a1) is rejected.
            sqlIndex.append("CREATE UNIQUE INDEX ").append("radio_audio_index ")
                    .append("ON ").append(TABLE_RADIO_PLAY_ITEM)
                    .append("(").append(FIELD_RADIO_ID).append(",").append(FIELD_AUDIO_ID).append(")");
            db.execSQL(sqlIndex.toString());
        }

        /**
         * Has only _id and radio_id and no unique index, so duplicate radio_id rows are allowed;
         * SQL_GET_PLAYING_PLAY_LIST returns every row.
         */
        private static void createTablePlayList(SQLiteDatabase db) {

            StringBuffer sqlPlayList = new StringBuffer();
            sqlPlayList.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_PLAY_LIST)
                    .append("(")
                    .append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_RADIO_ID).append(" TEXT")
                    .append(")");

            logger.debug("{}:-----------------------\n{}", TABLE_PLAY_LIST, sqlPlayList);
            db.execSQL(sqlPlayList.toString());
        }

        private static void createTableStatisticList(SQLiteDatabase db) {

            StringBuffer sqlStatisticList = new StringBuffer();
            sqlStatisticList.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_STATISTIC_LIST)
                    .append("(")
                    .append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_STATISTIC_TYPE).append(" INTEGER,")
                    .append(FIELD_STATISTIC_VALUE).append(" TEXT")
                    .append(")");

            logger.debug("{}:-----------------------\n{}", TABLE_STATISTIC_LIST, sqlStatisticList);
            db.execSQL(sqlStatisticList.toString());
        }
    }

    // 表名
    public static final String TABLE_PLAY_ITEM = "play_item";
    /**
     * These names are also what createTable compares against and what DBOpenHelper drops. Renaming
     * one makes new CREATE calls build a new table and leaves any table under the old name in
     * place.
     */
    public static final String TABLE_RADIO_LIST = "radio_list";
    public static final String TABLE_RADIO_PLAY_ITEM = "radio_play_item";
    public static final String TABLE_PLAY_LIST = "play_list";
    public static final String TABLE_STATISTIC_LIST = "statistic_list";

    // 常用字段
    public static final String FIELD_ID = BaseColumns._ID;
    public static final String FIELD_TIME = "time";
    public static final String FIELD_OFFLINE_PLAY_URL = "offline_play_url";
    public static final String FIELD_OFFLINE_PIC_URL = "offline_pic_url";
    public static final String FIELD_IS_OFFLINE = "is_offline";
    public static final String FIELD_POSITION = "position";
    /**
     * is_insert and is_heard live in radio_play_item, so their values are per radio, unlike
     * hearted and hated in play_item, which one audio shares across every radio that lists it.
     */
    public static final String FIELD_IS_INSERT = "is_insert";
    public static final String FIELD_IS_HEARD = "is_heard";

    public static final String FIELD_HEARTED = "hearted";
    public static final String FIELD_HATED = "hated";
    /**
     * Text value in radio_play_item that groups items; the clock queries compare it with = and
     * DISTINCT.
     */
    public static final String FIELD_CLOCK_ID = "clock_id";

    // 电台表
    public static final String FIELD_RADIO_ID = "radio_id";
    public static final String FIELD_PAGE_SIZE = "page_size";
    public static final String FIELD_NEXT_PAGE = "next_page";
    public static final String FIELD_PRE_PAGE = "pre_page";
    /**
     * Holds an audio_id, not a row _id: the queries join it to radio_play_item.audio_id, and both
     * columns are TEXT.
     */
    public static final String FIELD_PLAYING_ITEM_ID = "playing_item_id";
    public static final String FIELD_TYPE = "type";

    // 节目表
    public static final String FIELD_AUDIO_ID = "audio_id";
    public static final String FIELD_ALBUM_NAME = "album_name";
    public static final String FIELD_ALBUM_ID = "album_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_PLAY_URL = "play_url";
    public static final String FIELD_PIC_URL = "pic_url";
    public static final String FIELD_SHARE_URL = "share_url";
    /**
     * A play_item column, separate from radio_play_item's order_id, which is what the ordering
     * queries sort on.
     */
    public static final String FIELD_ORDER_NUM = "order_num";
    public static final String FIELD_DURATION = "duration";
    public static final String FIELD_CATEGORY_ID = "category_id";
    public static final String FIELD_ALLOWED_HEART = "allowed_heart";
    public static final String FIELD_ALLOWED_HATE = "allowed_hate";
    public static final String FIELD_INTERCUTTIME = "intercuttime";
    public static final String FIELD_HOST = "host";

    // 电台节目对应表
    public static final String FIELD_ORDER_ID = "order_id";

    // 统计Log表
    public static final String FIELD_STATISTIC_ID = BaseColumns._ID;
    /**
     * Same literal column name as FIELD_TYPE in radio_list; the two constants differ only in which
     * table they are used for.
     */
    public static final String FIELD_STATISTIC_TYPE = "type";
    public static final String FIELD_STATISTIC_VALUE = "value";

    /**
     * Bind one radio id. The join matches radio_play_item rows by audio_id alone, not by radio_id,
     * so if the playing audio also belongs to other radios their order_id values come back too.
     * With no playing item, or none that matches, the cursor is empty.
     */
    public static final String SQL_GET_PLAYING_ITEM_ORDER_ID = "SELECT " + DBConstant.TABLE_RADIO_PLAY_ITEM + "." + DBConstant.FIELD_ORDER_ID + " FROM " + DBConstant.TABLE_RADIO_PLAY_ITEM + "," + DBConstant.TABLE_RADIO_LIST + " " +
            "WHERE " + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_RADIO_ID + "=? AND " + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_PLAYING_ITEM_ID + "=" + DBConstant.TABLE_RADIO_PLAY_ITEM + "." + DBConstant.FIELD_AUDIO_ID;

    /**
     * Highest order_id for one radio, or an empty cursor when the radio has no items; for example,
     * order ids 1, 2.5 and 4 return 4.
     */
    public static final String SQL_GET_LAST_ORDER_ID = "SELECT " + FIELD_ORDER_ID + " FROM " + TABLE_RADIO_PLAY_ITEM
            + " WHERE " + FIELD_RADIO_ID + "=? ORDER BY " + FIELD_ORDER_ID + " DESC LIMIT 1";
    /**
     * Bind the same radio id twice. The subquery finds the _id of the playing item's
     * radio_play_item row, and the outer query returns the distinct clock_id values from that row
     * onward. It uses _id, which AUTOINCREMENT keeps increasing, as the order rather than
     * order_id. When playing_item_id is '' or NULL, the OR makes every joined row match, so the
     * scalar subquery takes whichever row SQLite yields first. When nothing matches, the subquery
     * gives NULL, and _id >= NULL selects no rows.
     */
    public static final String SQL_GET_VALIDATE_CLOCK_SIZE = "SELECT DISTINCT " + FIELD_CLOCK_ID + " FROM " + TABLE_RADIO_PLAY_ITEM
            + " WHERE " + FIELD_RADIO_ID + " = ? AND " + FIELD_ID + " >= ("
            + "SELECT " + DBConstant.TABLE_RADIO_PLAY_ITEM + "." + DBConstant.FIELD_ID + " "
            + "FROM " + DBConstant.TABLE_RADIO_LIST + "," + DBConstant.TABLE_RADIO_PLAY_ITEM + " "
            + "WHERE " + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_RADIO_ID + "=?" + " "
            + "AND (" + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_PLAYING_ITEM_ID + "=" + DBConstant.TABLE_RADIO_PLAY_ITEM + "." + DBConstant.FIELD_AUDIO_ID
            + " OR " + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_PLAYING_ITEM_ID + "=''"
            + " OR " + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_PLAYING_ITEM_ID + " IS NULL)"
            + ")";

    /**
     * Same as SQL_GET_VALIDATE_CLOCK_SIZE without the '' and NULL fallback: if the radio has no
     * playing item, or that item is not in radio_play_item, the subquery is NULL and the result is
     * empty.
     */
    public static final String SQL_GET_CLOCK_SIZE = "SELECT DISTINCT " + FIELD_CLOCK_ID + " FROM " + TABLE_RADIO_PLAY_ITEM
            + " WHERE " + FIELD_RADIO_ID + " = ? AND " + FIELD_ID + " >= ("
            + "SELECT " + DBConstant.TABLE_RADIO_PLAY_ITEM + "." + DBConstant.FIELD_ID + " "
            + "FROM " + DBConstant.TABLE_RADIO_LIST + "," + DBConstant.TABLE_RADIO_PLAY_ITEM + " "
            + "WHERE " + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_RADIO_ID + "=?" + " "
            + "AND " + DBConstant.TABLE_RADIO_LIST + "." + DBConstant.FIELD_PLAYING_ITEM_ID + "=" + DBConstant.TABLE_RADIO_PLAY_ITEM + "." + DBConstant.FIELD_AUDIO_ID
            + ")";

    /**
     * 清除第一条音频所在时钟上所有音频 SELECT audio_id FROM radio_play_item WHERE clock_id=(SELECT clock_id FROM radio_play_item WHERE radio_id=? ORDER BY order_id LIMIT 1);
     */
    public static final String SQL_CLEAR_FISRT_CLOCK_ITEM = "SELECT " + FIELD_AUDIO_ID + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_CLOCK_ID + "=("
            + "SELECT " + FIELD_CLOCK_ID + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_RADIO_ID + "=? ORDER BY " + FIELD_ORDER_ID
            + " LIMIT 1" + ")";
    /**
     * 判断是否还有clock_id的点，存在关联问题 SELECT clock_id FROM radio_play_item WHERE radio_id=? AND clock_id=?;
     */
    public static final String SQL_IS_CLOCK_VALIDATE = "SELECT " + FIELD_CLOCK_ID + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_RADIO_ID + "=?" +
            " AND " + FIELD_CLOCK_ID + "=?";

    /**
     * 判断是否已读 SELECT is_heard FROM radio_play_item WHERE radio_id=? AND audio_id=?
     */
    public static final String SQL_IS_PLAY_ITEM_HEARD = "SELECT " + FIELD_IS_HEARD + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_RADIO_ID + "=?" + " AND " + FIELD_AUDIO_ID + "=?";

    /**
     * 查询是否有此电台 SELECT * FROM radio_list WHERE radio_id=?
     */
    public static final String SQL_QUERY_RADIO_LIST_ENTRY = "SELECT * FROM " + TABLE_RADIO_LIST + " WHERE " + FIELD_RADIO_ID + "=?";

    /**
     * 查询是否有此音频 SELECT audio_id FROM radio_play_item WHERE radio_id=?
     */
    public static final String SQL_QUERY_AUDIO_ID_BY_AUDIO_ID = "SELECT " + FIELD_AUDIO_ID + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_RADIO_ID + "=?";
    /**
     * 查询是否有此音频 SELECT audio_id FROM radio_play_item WHERE radio_id=?
     */
    public static final String SQL_QUERY_AUDIO_ID_BY_RADIO_ID = "SELECT " + FIELD_AUDIO_ID + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_RADIO_ID + "=?";
    /**
     * 查询是否有此音频 SELECT radio_id FROM radio_play_item WHERE audio_id=?
     */
    public static final String SQL_QUERY_RADIO_ID_BY_AUDIO_ID = "SELECT " + FIELD_RADIO_ID + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_AUDIO_ID + "=?";
    /**
     * 查询该电台的音频列表
     */
    public static final String SQL_QUERY_PLAY_ITEM_LIST = "SELECT " + TABLE_PLAY_ITEM + ".*," + TABLE_RADIO_PLAY_ITEM + "." + FIELD_IS_INSERT + "," + TABLE_RADIO_PLAY_ITEM + "." + FIELD_IS_HEARD + "," + TABLE_RADIO_PLAY_ITEM + "." + FIELD_CLOCK_ID + "," + TABLE_RADIO_PLAY_ITEM + "." + FIELD_POSITION + " "
            + "FROM " + TABLE_PLAY_ITEM + "," + TABLE_RADIO_PLAY_ITEM + " "
            + "WHERE " + TABLE_PLAY_ITEM + "." + FIELD_AUDIO_ID + "=" + TABLE_RADIO_PLAY_ITEM + "." + FIELD_AUDIO_ID + " AND " + TABLE_RADIO_PLAY_ITEM + "." + FIELD_RADIO_ID + "=?"
            + " ORDER BY " + FIELD_ORDER_ID;

    /**
     * 查询正在播放的电台
     */
    public static final String SQL_GET_PLAYING_PLAY_LIST = "SELECT " + DBConstant.FIELD_RADIO_ID + " "
            + "FROM " + DBConstant.TABLE_PLAY_LIST;
}
