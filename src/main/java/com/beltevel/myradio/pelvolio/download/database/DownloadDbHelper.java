/*
 * Opens download.db at the external-storage path from DownloadDbConstant through SQLiteOpenHelper.
 * A new file gets all four tables. An upgrade walks version by version inside one transaction. A
 * downgrade drops every table and rebuilds it empty.
 */
package com.beltevel.myradio.pelvolio.download.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final Logger logger = LoggerFactory.getLogger(DownloadDbHelper.class);
    public static final String TAG = DownloadDbHelper.class.getSimpleName();

    /**
     * The full path replaces a plain file name, and the null factory selects the default cursor
     * factory.
     */
    public DownloadDbHelper(Context context) {
        super(context, DownloadDbConstant.getDownloadDbName(), null, DownloadDbConstant.DB_VERSION);
    }

    @Override
    public synchronized void onCreate(SQLiteDatabase db) {
        int dbVersion = db.getVersion();
        logger.info("--- onCreate， dbVersion: {}", dbVersion);
        DownloadDbConstant.TableCreateFactory.createTable(db, DownloadDbConstant.TABLE_PLAY_ITEM);
        DownloadDbConstant.TableCreateFactory.createTable(db, DownloadDbConstant.TABLE_RADIO_LIST);
        DownloadDbConstant.TableCreateFactory.createTable(db, DownloadDbConstant.TABLE_PROGRAM_ITEM);
        DownloadDbConstant.TableCreateFactory.createTable(db, DownloadDbConstant.TABLE_RADIO_PLAY_ITEM);
    }


    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.info("--- onUpgrade, oldVersion: {}, newVersion: {}", oldVersion, newVersion);
        // 逐个版本依次升级，例如从版本7升级到版本9，则先从7升级到8，再从8升级到9
        try {
            db.beginTransaction();
            boolean needSetVersion = false;
            int oldVersion0 = oldVersion;
            // Visits every version from oldVersion through DB_VERSION inclusive. With DB_VERSION
            // at 1 no case matches. If DB_VERSION were 2 and oldVersion 1, the pass for 1 hits
            // default and the pass for 2 runs updateToVersion2.
            for (; oldVersion0 <= DownloadDbConstant.DB_VERSION; oldVersion0++) {
                switch (oldVersion0) {
                    case DownloadDbConstant.DB_VERSION_1 + 1:
                        needSetVersion = updateToVersion2(db);
                        break;

                    default:
                        break;

                }
            }
            // needSetVersion holds only the last step's result. Unless it is true, endTransaction
            // rolls back every step's changes.
            if (needSetVersion) {
                db.setVersion(DownloadDbConstant.DB_VERSION);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            logger.warn("--- onUpgrade, error:  {}", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every row is lost, because the tables are dropped and then recreated empty by onCreate.
     */
    @Override
    public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 将低版本时所建的表都删除
        dropAllTable(db);
        // 调用onCreate重建
        onCreate(db);
    }

    /**
     * 升级到版本2，目前没有任何改动
     */
    private boolean updateToVersion2(SQLiteDatabase db) {
        // Returning false leaves the upgrade transaction uncommitted.
        return false;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    private void dropAllTable(SQLiteDatabase db) {
        db.execSQL(DownloadDbConstant.SQL_DROP_TABLE_PLAY_ITEM);
        db.execSQL(DownloadDbConstant.SQL_DROP_TABLE_RADIO_LIST);
        db.execSQL(DownloadDbConstant.SQL_DROP_TABLE_PROGRAM_LIST);
        db.execSQL(DownloadDbConstant.SQL_DROP_TABLE_RADIO_PLAY_ITEM);
    }


}
