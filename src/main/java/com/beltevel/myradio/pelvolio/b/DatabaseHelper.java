/*
 * Manages the SQLite file Pelvolio.db at schema version 2 through SQLiteOpenHelper, and hands
 * table creation to DatabaseSchema.TableCreator. A fresh database gets only the statistic_list
 * table. Both an upgrade that passes version 2 and any downgrade drop the five named tables and
 * recreate statistic_list, so every stored row is lost.
 */
package com.beltevel.myradio.pelvolio.b;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseHelper.class);
    
    private static final int VERSION_2 = 2;
    
    public DatabaseHelper(Context context) {
        super(context, "Pelvolio.db", null, VERSION_2);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseSchema.TableCreator.createTable(db, "statistic_list");

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.beginTransaction();
            boolean result = false;
            int version = oldVersion;
            // The loop walks every version from oldVersion up to 2 inclusive. For example,
            // oldVersion 1 visits 1 (no action) and then 2 (rebuild). Only case 2 does any work.
            while (version <= VERSION_2) {
                switch (version) {
                case VERSION_2:
                	result = rebuildTables(db);
                    break;
                default:
                    break;
                }
                version++;
            }
            // The version is stamped and the transaction committed only when the rebuild reported
            // success. Otherwise endTransaction in the finally block rolls every drop and create
            // back.
            if (result) {
                db.setVersion(VERSION_2);
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
        	logger.warn("--- onUpgrade, error:  {}", e.toString());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Any move to a lower version wipes the schema the same way an upgrade rebuild does.
     */
    @Override
    public synchronized void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	dropTables(db);
    	onCreate(db);
    }
    
    private boolean rebuildTables(SQLiteDatabase db) {
    	dropTables(db);
    	onCreate(db);
    	return true;
    }
    
    @Override
    public SQLiteDatabase getWritableDatabase() {
    	return super.getWritableDatabase();
    }
    
    
    /**
     * The five tables are dropped in this order. IF EXISTS lets the drops succeed even though
     * onCreate only ever creates statistic_list.
     */
    private void dropTables(SQLiteDatabase db) {
    	String sqlPlayItem = "DROP TABLE IF EXISTS play_item";
    	String sqlRadioList = "DROP TABLE IF EXISTS radio_list";
    	String sqlRadioPlayItem = "DROP TABLE IF EXISTS radio_play_item";
    	String sqlPlayList = "DROP TABLE IF EXISTS play_list";
    	String sqlStatisticList = "DROP TABLE IF EXISTS statistic_list";
    	db.execSQL(sqlPlayItem);
    	db.execSQL(sqlRadioList);
    	db.execSQL(sqlRadioPlayItem);
    	db.execSQL(sqlPlayList);
    	db.execSQL(sqlStatisticList);
    }

}
