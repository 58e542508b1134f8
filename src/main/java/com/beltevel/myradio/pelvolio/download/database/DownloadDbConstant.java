/*
 * Defines the download database's schema: table and column names, DROP statements, prepared query
 * strings with ? placeholders, and a factory that runs CREATE TABLE IF NOT EXISTS for a given
 * table name. DownloadDbHelper passes each of the four table names to
 * TableCreateFactory.createTable in onCreate, and runs the four DROP statements on downgrade. The
 * program_item queries split rows by download_status against 256 and by category_id against "129".
 * getDownloadDbName builds the file path the helper opens. createDownloadDatabaseFolders builds
 * the same path without the file name, so the folder can be created before that open.
 */
package com.beltevel.myradio.pelvolio.download.database;

import android.database.sqlite.SQLiteDatabase;

import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadDbConstant {

    /**
     * Used by TableCreateFactory to log every CREATE statement before it runs.
     */
    private static final Logger logger = LoggerFactory.getLogger(DownloadDbConstant.class);
    public static final String TAG = DownloadDbConstant.class.getSimpleName();

    public static final String DB_NAME = "download.db";

    public static final int DB_VERSION_1 = 1;
    /**
     * DownloadDbHelper passes this value to SQLiteOpenHelper, so raising it makes onUpgrade run on
     * existing files. Setting it to DB_VERSION_1 + 1 makes the upgrade loop reach the
     * updateToVersion2 case.
     */
    public static final int DB_VERSION = DB_VERSION_1;

    // 0: false, 1: true
    public static final int VALUE_FALSE = 0;
    /**
     * Written into INTEGER flag columns such as hearted or is_heard, because SQLite has no boolean
     * column type.
     */
    public static final int VALUE_TRUE = 1;

    public static final String TABLE_PLAY_ITEM = "play_item";                   // 播放单元：包含标准栏目、点播栏目、单个音频等实体，
    /**
     * Each drop uses IF EXISTS, so dropAllTable does not fail on a table that was never created.
     */
    public static final String SQL_DROP_TABLE_PLAY_ITEM = "DROP TABLE IF EXISTS " + TABLE_PLAY_ITEM + "";

    public static final String TABLE_RADIO_LIST = "radio_list";
    public static final String SQL_DROP_TABLE_RADIO_LIST = "DROP TABLE IF EXISTS " + TABLE_RADIO_LIST + "";

    /**
     * 每个专辑录制时间段的list
     */
    public static final String TABLE_PROGRAM_ITEM = "program_item";
    /**
     * Despite the LIST in its name, this statement drops the program_item table.
     */
    public static final String SQL_DROP_TABLE_PROGRAM_LIST = "DROP TABLE IF EXISTS " + TABLE_PROGRAM_ITEM + "";


    /**
     * 电台和自由节目play_item关联表
     */
    public static final String TABLE_RADIO_PLAY_ITEM = "radio_play_item";
    public static final String SQL_DROP_TABLE_RADIO_PLAY_ITEM = "DROP TABLE IF EXISTS " + TABLE_RADIO_PLAY_ITEM + "";


    // 播放列表 play_item 表的字段（与下载有关联）:
    public static final String FIELD_AUDIO_ID = "audio_id";                     // 音频id
    public static final String FIELD_ALBUM_ID = "album_id";                     //专辑标识 id
    public static final String FIELD_ALBUM_NAME = "album_name";                 //专辑标识 名称
    public static final String FIELD_TITLE = "title";                           // 音频名称
    public static final String FIELD_PLAY_URL = "play_url";                     // 播放地址
    public static final String FIELD_PIC_URL = "pic_url";                       // 图片URL
    public static final String FIELD_OFFLINE_PIC_URL = "offline_pic_url";       // 离线图片URL
    public static final String FIELD_OFFLINE_PLAY_URL = "offline_play_url";     // 离线播放地址
    public static final String FIELD_ORDER_NUM = "order_num";                   // 资源的顺序编号
    public static final String FIELD_HEARTED = "hearted";                       // 是否喜欢单元 1：喜欢了，0：没有喜欢
    public static final String FIELD_HATED = "hated";                           // 是否不喜欢单元 1：不喜欢了，0：不再喜欢
    public static final String FIELD_DURATION = "duration";                     // 音频时长
    public static final String FIELD_CATEGORY_ID = "category_id";               // 分类ID
    public static final String FIELD_ALLOWED_HEART = "allowed_heart";           // 是否允许喜欢 1：是，0：否
    public static final String FIELD_ALLOWED_HATE = "allowed_hate";             // 是否允许不喜欢 1：是，0：否
    public static final String FIELD_CLOCK_ID = "clock_id";                     // 用于上报所有的日志()该clock_id 在此列表里面）
    public static final String FIELD_INTERCUTTIME = "intercuttime";             // 频道插播的间隔
    public static final String FIELD_HOST = "host";                             // 用于日志点的 host
    public static final String FIELD_SHARE_URL = "share_url";                   // 分享 URL
    /**
     * The stored column name is offline_is_offline, not is_offline, so raw SQL must use that
     * spelling.
     */
    public static final String FIELD_IS_OFFLINE = "offline_is_offline";         // 是否是离线数据

    /**
     * Both size columns exist in play_item and program_item, but not in radio_play_item.
     */
    public static final String FIELD_DOWNLOADED_SIZE = "downloaded_size";       // 已经下载的文件大小。单位为字节
    public static final String FIELD_TOTAL_SIZE = "total_size";                 // 待下载文件的总大小。单位为字节


    // 表 radio_list 的字段
    public static final String FIELD_RADIO_ID = "radio_id";             // 电台的ID
    public static final String FIELD_PAGE_SIZE = "page_size";           // 每页的条目数
    public static final String FIELD_PAGE_NUMBER = "page_num";          // 分页的页码
    /**
     * The column is named playing_item_id; only the constant's name differs.
     */
    public static final String FIELD_PLAYIND_ITEM_ID = "playing_item_id";     // 当前播放项在play_item列表中的音频id
    public static final String FIELD_TIME = "time";                     // 请求播放列表的时间戳
    /**
     * The column is named plain type, so a query must use it as written.
     */
    public static final String FIELD_RADIO_TYPE = "type";               // 电台的类型
    public static final String FIELD_RADIO_NAME = "radio_name";         // 电台名称
    public static final String FIELD_RADIO_IMAGE_URL = "radio_image_url";   //电台图片链接
    public static final String FIELD_RADIO_IMAGE_LOCAL_URL = "radio_image_local_url";   // 电台图片本地路径
    public static final String FIELD_RADIO_COVER_URL = "radio_cover_url";   // 电台靓照连接
    public static final String FIELD_RADIO_COVER_LOCAL_URL = "radio_cover_local_url";   // 电台靓照本地路径
    public static final String FIELD_RADIO_LISTENER = "radio_listener";     // 电台收听人数
    public static final String FIELD_RADIO_IS_FOLLOW = "radio_is_follow";   // 是否以关注该电台
    public static final String FIELD_RADIO_DESCRIPTION = "radio_description";   // 电台描述
    public static final String FIELD_TOTAL_SETTING_TIME = "total_setting_time"; // 定时关闭时间
    public static final String FIELD_RADIO_STATUS = "radio_status";         // 电台状态

    // 表 TABLE_PROGRAM_ITEM 的新的字段
    public static final String FIELD_DOWNLOAD_STATUS = "download_status";   //下载状态


    // radio_play_item 表的字段,电台本地缓存音频
    public static final String FIELD_IS_INSERT = "is_insert";             // 是否是插播音频
    /**
     * is_heard is a column of both radio_play_item and program_item; it also appears in the join
     * query so each audio comes with its per-radio flag.
     */
    public static final String FIELD_IS_HEARD = "is_heard";                // 是否已播

    /**
     * position is stored in radio_play_item and program_item, and is returned by the radio join
     * query.
     */
    public static final String FIELD_POSITION = "position";    //  向后顺推的位置


    /**
     * Only exactly 1 maps to true; 0, 2 or -1 all map to false. The result is a boxed Boolean.
     */
    public static Boolean intToBoolean(int intState){
        return intState==1;
    }
    /**
     * The argument is unboxed, so a null Boolean throws NullPointerException instead of mapping to
     * VALUE_FALSE.
     */
    public static int booleanToInt(Boolean b){
        if (b) return VALUE_TRUE;
        else return VALUE_FALSE;
    }


    // 判断某个音频是否已播放的SQL语句: 建议在子线程中调用此SQL
    public static final String SQL_IS_PLAY_ITEM_HEARD = "SELECT " + FIELD_IS_HEARD
            + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_RADIO_ID + "=?" + " AND " + FIELD_AUDIO_ID + "=?";
    // 查询所有电台：
    public static final String SQL_QUERY_RADIO_ITEM_FROM_RADIO_LIST = "SELECT * FROM " + TABLE_RADIO_LIST ;
    // 查询某个电台：
    public static final String SQL_QUERY_RADIO_ITEM_BY_RADIO_ID = "SELECT * FROM " + TABLE_RADIO_LIST
            + " WHERE " + FIELD_RADIO_ID + "=?";
    // 根据当前播放项查询电台：
    public static final String SQL_QUERY_RADIO_ID_BY_AUDIO_ID = "SELECT " + FIELD_RADIO_ID
            + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_AUDIO_ID + "=?";
    // 查询某个电台的所有音频：
    public static final String SQL_QUERY_AUDIO_ID_BY_RADIO_ID = "SELECT " + FIELD_AUDIO_ID
            + " FROM " + TABLE_RADIO_PLAY_ITEM + " WHERE " + FIELD_RADIO_ID + "=?";
    // 查询某个电台的所有音频：
    public static final String SQL_QUERY_PLAY_ITEM_LIST_BY_RADIO_ID =
            "SELECT " + TABLE_PLAY_ITEM + ".*" + "," + TABLE_RADIO_PLAY_ITEM + "." + FIELD_IS_INSERT + ","
                    + TABLE_RADIO_PLAY_ITEM  + "." + FIELD_IS_HEARD
                    + "," + TABLE_RADIO_PLAY_ITEM + "." + FIELD_POSITION
                    + "," + TABLE_RADIO_PLAY_ITEM + "." + FIELD_DOWNLOAD_STATUS
                    + " FROM " + TABLE_PLAY_ITEM + "," + TABLE_RADIO_PLAY_ITEM
                    + " WHERE " + TABLE_PLAY_ITEM + "." + FIELD_AUDIO_ID
                    + "=" + TABLE_RADIO_PLAY_ITEM + "." + FIELD_AUDIO_ID
                    + " AND " + TABLE_RADIO_PLAY_ITEM + "." + FIELD_RADIO_ID + "=?";


    // 查询某个电台
    public static final String SQL_QUERY_RADIO_ID_FROM_RADIO_LIST =
            "SELECT " + FIELD_RADIO_ID + " FROM " + TABLE_RADIO_LIST + " WHERE " + FIELD_RADIO_ID + "=?";
    // 查询某个音频单元
    public static final String SQL_QUERY_AUDIO_ID_FROM_PLAY_ITEM =
            "SELECT " + FIELD_AUDIO_ID + " FROM " + TABLE_PLAY_ITEM + " WHERE " + FIELD_AUDIO_ID + "=?";
    // 查询某个音频单元
    public static final String SQL_QUERY_AUDIO_ID_FROM_PROGRAM_ITEM =
            "SELECT " + FIELD_AUDIO_ID + " FROM " + TABLE_PROGRAM_ITEM + " WHERE " + FIELD_AUDIO_ID + "=?";


    //专辑列表
    public static final String SQL_QUERY_ALL_DOWNLOAD_PROGRAM_ITEM= "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_DOWNLOAD_STATUS +" <= "+ 256;
    //专辑列表 根据id（专辑列表）
    public static final String SQL_QUERY_ALL_PROGRAM_ITEM_BY_ALBUM_ID= "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_ALBUM_ID +"=?"
            +" AND "+FIELD_CATEGORY_ID+"!="+"129";

//    专辑碎片
    public static final String SQL_QUERY_ALL_MUSIC_PROGRAM = "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_CATEGORY_ID+"="+"129";
    /**
     * Returns the rows of one album whose download_status is exactly 256, leaving out category
     * "129". Those rows are served instead by SQL_QUERY_DOWNLOADED_MUSIC_PROGRAM.
     */
    public static final String SQL_QUERY_DOWNLOADED_PROGRAM_ITEM_BY_ALBUM_ID= "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_ALBUM_ID +"=?"+" AND "+FIELD_DOWNLOAD_STATUS+"="+256
            +" AND "+FIELD_CATEGORY_ID+"!="+"129";

    /**
     * Take a row with status 256 and category 129: it is returned here but never by the album
     * queries. A row with status 100 matches SQL_QUERY_DOWNLOADING_PROGRAM_ITEM (< 256) and
     * SQL_QUERY_ALL_DOWNLOAD_PROGRAM_ITEM (<= 256). A row with status 257 matches neither.
     */
    public static final String SQL_QUERY_DOWNLOADED_MUSIC_PROGRAM = "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_DOWNLOAD_STATUS +"="+ 256
            +" AND "+FIELD_CATEGORY_ID+"="+"129";

    /**
     * Ignores download status and category. audio_id carries no UNIQUE constraint, so duplicate
     * inserts come back as several rows.
     */
    public static final String SQL_QUERY_PROGRAM_ITEM_BY_AUDIO_ID= "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_AUDIO_ID +"=?";
    /**
     * Same filter as SQL_QUERY_DOWNLOADED_PROGRAM_ITEM_BY_ALBUM_ID, ordered by order_num
     * ascending, SQL's default direction.
     */
    public static final String SQL_QUERY_DOWNLOADED_SORTED_PROGRAM_ITEM_BY_ALBUM_ID= "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_ALBUM_ID +"=?"+" AND "
            +FIELD_DOWNLOAD_STATUS+"="+ 256
            +" AND "+FIELD_CATEGORY_ID+"!="+"129"
            +" ORDER BY "+FIELD_ORDER_NUM;
    /**
     * Strictly below 256. A row whose download_status is NULL compares as NULL in SQL, so it
     * appears in none of the status-filtered queries.
     */
    public static final String SQL_QUERY_DOWNLOADING_PROGRAM_ITEM= "SELECT * FROM "
            +TABLE_PROGRAM_ITEM+" WHERE "+FIELD_DOWNLOAD_STATUS +" < "+ 256;

    //查询非音乐节目的所有专辑id
    public static final String SQL_QUERY_DISTINCT_ALBUM_ALL_NORMAL_PROGRAM = "SELECT DISTINCT "+FIELD_ALBUM_ID+" FROM "+
            TABLE_PROGRAM_ITEM+" WHERE "+FIELD_CATEGORY_ID+"!="+"129";
    // 创建表的工厂
    public static class TableCreateFactory {

        /**
         * Dispatches on exact string equality. An unknown or null name matches no branch and
         * creates nothing, without error. Every statement uses IF NOT EXISTS, so a repeated call
         * keeps the existing table unchanged and also adds no columns that are newer than that
         * table.
         */
        public static void createTable(SQLiteDatabase db, String tableName) {
            if (TABLE_PLAY_ITEM.equals(tableName)) {
                createTablePlayItem(db);
            } else if (TABLE_RADIO_LIST.equals(tableName)) {
                createTableRadioList(db);
            } else if(TABLE_PROGRAM_ITEM.equals(tableName)){
                createTableProgramItem(db);
            }else if(TABLE_RADIO_PLAY_ITEM.equals(tableName)){
                createTableRadioPlayItem(db);
            }
        }

        // 创建 播放列表的表（play_item）
        private static void createTablePlayItem(SQLiteDatabase db) {
            // Each column is appended as name plus type with a trailing comma. The last column
            // closes the list with ")", so a new column must go before it and carry the comma.
            StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_PLAY_ITEM)
                    .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_AUDIO_ID).append(" TEXT,").append(FIELD_ALBUM_ID).append(" TEXT,"
                    ).append(FIELD_ALBUM_NAME).append(" TEXT,")
                    .append(FIELD_TITLE).append(" TEXT,").append(FIELD_PLAY_URL).append(" TEXT,")
                    .append(FIELD_PIC_URL).append(" TEXT,").append(FIELD_OFFLINE_PIC_URL).append(" TEXT,")
                    .append(FIELD_OFFLINE_PLAY_URL).append(" TEXT,").append(FIELD_ORDER_NUM).append(" INTEGER,")
                    .append(FIELD_HEARTED).append(" INTEGER,")
                    .append(FIELD_IS_OFFLINE).append(" INTEGER,").append(FIELD_HATED).append(" INTEGER,")
                    .append(FIELD_DURATION).append(" INTEGER,").append(FIELD_CATEGORY_ID).append(" TEXT,")
                    .append(FIELD_ALLOWED_HEART).append(" INTEGER,").append(FIELD_ALLOWED_HATE).append(" INTEGER,")
                    .append(FIELD_CLOCK_ID).append(" TEXT,").append(FIELD_INTERCUTTIME).append(" INTEGER,")
                    .append(FIELD_HOST).append(" TEXT,").append(FIELD_SHARE_URL).append(" TEXT,")
                    .append(FIELD_DOWNLOADED_SIZE).append(" INTEGER,").append(FIELD_TOTAL_SIZE).append(" INTEGER)"
                    );

            // Logs the full statement text before execution, which helps to check a column list
            // after an edit.
            logger.info("{}:-----------------------\n{}", TABLE_PLAY_ITEM, mStringBuffer);
            db.execSQL(mStringBuffer.toString());
        }

        /**
         * Creates program_item with play_item's columns plus is_heard, position and
         * download_status. The program_item queries above filter on download_status.
         */
        private static void createTableProgramItem(SQLiteDatabase db) {
            StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_PROGRAM_ITEM)
                    .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_AUDIO_ID).append(" TEXT,").append(FIELD_ALBUM_ID).append(" TEXT,"
                    ).append(FIELD_ALBUM_NAME).append(" TEXT,")
                    .append(FIELD_TITLE).append(" TEXT,").append(FIELD_PLAY_URL).append(" TEXT,")
                    .append(FIELD_PIC_URL).append(" TEXT,").append(FIELD_OFFLINE_PIC_URL).append(" TEXT,")
                    .append(FIELD_OFFLINE_PLAY_URL).append(" TEXT,").append(FIELD_ORDER_NUM).append(" INTEGER,")
                    .append(FIELD_HEARTED).append(" INTEGER,").append(FIELD_IS_HEARD).append(" INTEGER,")
                    .append(FIELD_IS_OFFLINE).append(" INTEGER,").append(FIELD_HATED).append(" INTEGER,")
                    .append(FIELD_DURATION).append(" INTEGER,").append(FIELD_POSITION).append(" INTEGER,")
                    .append(FIELD_CATEGORY_ID).append(" TEXT,")
                    .append(FIELD_ALLOWED_HEART).append(" INTEGER,").append(FIELD_ALLOWED_HATE).append(" INTEGER,")
                    .append(FIELD_CLOCK_ID).append(" TEXT,").append(FIELD_INTERCUTTIME).append(" INTEGER,")
                    .append(FIELD_HOST).append(" TEXT,").append(FIELD_SHARE_URL).append(" TEXT,")
                    .append(FIELD_DOWNLOADED_SIZE).append(" INTEGER,").append(FIELD_TOTAL_SIZE).append(" INTEGER,")
                    .append(FIELD_DOWNLOAD_STATUS).append(" INTEGER)"
                    );

            logger.info("{}:-----------------------\n{}", TABLE_PLAY_ITEM, mStringBuffer);
            // execSQL throws on a malformed statement, so a broken column list aborts the caller's
            // onCreate.
            db.execSQL(mStringBuffer.toString());
        }

        // 创建 电台列表的表（radio_list）
        private static void createTableRadioList(SQLiteDatabase db) {
            // radio_listener and radio_is_follow are stored as TEXT, not INTEGER, so readers get
            // strings back.
            StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_RADIO_LIST)
                    .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_RADIO_ID).append(" TEXT,").append(FIELD_PAGE_SIZE).append(" INTEGER,")
                    .append(FIELD_PAGE_NUMBER).append(" INTEGER,").append(FIELD_PLAYIND_ITEM_ID).append(" TEXT,")
                    .append(FIELD_TIME).append(" INTEGER,").append(FIELD_RADIO_TYPE).append(" INTEGER,")
                    .append(FIELD_RADIO_NAME).append(" TEXT,").append(FIELD_RADIO_IMAGE_URL).append(" TEXT,")
                    .append(FIELD_RADIO_IMAGE_LOCAL_URL).append(" TEXT,")
                    .append(FIELD_RADIO_COVER_URL).append(" TEXT,").append(FIELD_RADIO_COVER_LOCAL_URL).append(" TEXT,")
                    .append(FIELD_RADIO_LISTENER).append(" TEXT,").append(FIELD_RADIO_IS_FOLLOW).append(" TEXT,")
                    .append(FIELD_RADIO_DESCRIPTION).append(" TEXT,")
                    .append(FIELD_TOTAL_SETTING_TIME).append(" INTEGER,")
                    .append(FIELD_RADIO_STATUS).append(" INTEGER)"
                    );
            logger.info("{}:-----------------------\n{}", TABLE_RADIO_LIST, mStringBuffer);
            db.execSQL(mStringBuffer.toString());
        }

        /**
         * Links a radio_id to an audio_id with per-radio flags.
         * SQL_QUERY_PLAY_ITEM_LIST_BY_RADIO_ID joins it to play_item on audio_id.
         */
        private static void createTableRadioPlayItem(SQLiteDatabase db) {
            StringBuffer mStringBuffer = new StringBuffer();
            mStringBuffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_RADIO_PLAY_ITEM)
                    .append("(_id INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(FIELD_RADIO_ID).append(" TEXT,")
                    .append(FIELD_IS_INSERT).append(" INTEGER,")
                    .append(FIELD_IS_HEARD).append(" INTEGER,")
                    .append(FIELD_POSITION).append(" INTEGER,")
                    .append(FIELD_DOWNLOAD_STATUS).append(" INTEGER,")
                    .append(FIELD_AUDIO_ID).append(" TEXT)"
                    );

            logger.info("{}:-----------------------\n{}", TABLE_RADIO_PLAY_ITEM, mStringBuffer);
            db.execSQL(mStringBuffer.toString());
        }
    }

    /**
     * 获取下载数据库文件的完整路径
     */
    public static String getDownloadDbName() {
        // Builds <sdcard path>/pelvolio/database/download.db with the platform separator. If the
        // SD card path is "/storage/emulated/0", the result is
        // "/storage/emulated/0/pelvolio/database/download.db".
        StringBuffer dbFileName = new StringBuffer();
        dbFileName.append(SdCardUtil.getSdcardPath()).append(File.separator)
                .append("pelvolio").append(File.separator)
                .append("database").append(File.separator)
                .append(DB_NAME);
        return dbFileName.toString();
    }

    public static void createDownloadDatabaseFolders() {
        StringBuffer databaseFilePath = new StringBuffer();
        databaseFilePath.append(SdCardUtil.getSdcardPath()).append(File.separator)
                .append("pelvolio").append(File.separator)
                .append("database");
        // The same prefix as getDownloadDbName minus the file name. Keep both paths in step.
        FileUtils.ensureDirectory(new File(databaseFilePath.toString()));
    }

}
