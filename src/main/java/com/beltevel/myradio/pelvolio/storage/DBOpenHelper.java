/*
 * Opens Pelvolio.db at schema version 2 through SQLiteOpenHelper. That class calls onCreate for a
 * new file, onUpgrade for an older stored version and onDowngrade for a newer one. Each of these
 * paths leaves only statistic_list created; upgrade and downgrade first drop all five DBConstant
 * tables and their data.
 */
package com.beltevel.myradio.pelvolio.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final Logger logger = LoggerFactory.getLogger(DBOpenHelper.class);

    public static final int DB_VERSION_1 = 1;
    public static final int DB_VERSION_2 = 2;

    /**
     * onUpgrade walks every version from the stored one up to this value, so a new version needs
     * its own case there to change anything.
     */
    public static final int VERSION = DB_VERSION_2;
    private static final String DB_NAME = "Pelvolio.db";

    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBConstant.TableCreateFactory.createTable(db, DBConstant.TABLE_STATISTIC_LIST);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            boolean updateSuccess = false;
            // The bound is VERSION, not newVersion. From version 1, i=1 hits default and i=2 runs
            // updateToVersion2, which sets updateSuccess to true.
            for (int i = oldVersion; i <= VERSION; i++) {
                switch (i) {
                    case DB_VERSION_2:
                        updateSuccess = updateToVersion2(db);
                        break;
                    default:
                        break;
                }
            }
            // If no case ran or an exception was thrown, setTransactionSuccessful is skipped and
            // endTransaction rolls back this transaction's work; the exception is logged, not
            // rethrown.
            if (updateSuccess) {
                db.setVersion(VERSION);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            logger.warn("--- onUpgrade, error:  {}", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTalbes(db);
        onCreate(db);
    }

    private boolean updateToVersion2(SQLiteDatabase db) {
        dropTalbes(db);
        onCreate(db);
        return true;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    /**
     * DROP TABLE also removes each table's indexes, so the unique indexes can be created again
     * later; IF EXISTS lets missing tables pass without error.
     */
    private void dropTalbes(SQLiteDatabase db) {
        String sqlDropPlayItem = "DROP TABLE IF EXISTS " + DBConstant.TABLE_PLAY_ITEM;
        String sqlDropRadioList = "DROP TABLE IF EXISTS " + DBConstant.TABLE_RADIO_LIST;
        String sqlDropRadioPlayItem = "DROP TABLE IF EXISTS " + DBConstant.TABLE_RADIO_PLAY_ITEM;
        String sqlDropPlayList = "DROP TABLE IF EXISTS " + DBConstant.TABLE_PLAY_LIST;
        String sqlDropStatisticList = "DROP TABLE IF EXISTS " + DBConstant.TABLE_STATISTIC_LIST;

        db.execSQL(sqlDropPlayItem);
        db.execSQL(sqlDropRadioList);
        db.execSQL(sqlDropRadioPlayItem);
        db.execSQL(sqlDropPlayList);
        db.execSQL(sqlDropStatisticList);
    }
}
