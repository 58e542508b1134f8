/*
 * Singleton store for statistic events in the "statistic_list" table, opened writable once at
 * construction. addEvent serializes an event to JSON and inserts its type and value. getEvents
 * reads every row back through EventParser, and deleteEvents removes one row by id. The public
 * methods are synchronized on the single instance, so they never run at the same time on the
 * shared database handle.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.storage.DBOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsDbManager {
	private static final Logger logger = LoggerFactory.getLogger(StatisticsDbManager.class);
	
	private SQLiteDatabase mDatabase;
	
	private Context mContext;
	
	private static volatile StatisticsDbManager sStatisticsDbManager;
	
	public static StatisticsDbManager getInstance(Context context) {
		if (sStatisticsDbManager == null) {
			synchronized (StatisticsDbManager.class) {
				if (sStatisticsDbManager == null) {
					sStatisticsDbManager = new StatisticsDbManager(context);
				}
			}
		}
		
		return sStatisticsDbManager;
	}
	
	private StatisticsDbManager(Context context) {
		super();
		
		if (context == null) {
			throw new IllegalArgumentException("illegal context argument");
		}
		mContext = context;
		// The database is opened when the singleton is created, so the first getInstance call does
		// disk work.
		mDatabase = new DBOpenHelper(context).getWritableDatabase();
	}

	/**
	 * 向数据库增加一条事件
	 */
	public synchronized void addEvent(StatisticEvent event) {
		// Null events are ignored.
		if (event == null) return;
		
		ContentValues values = new ContentValues();
		values.put("type", event.getType());
		String json = "";
		try {
			json = event.toJson().toString();
		} catch (JSONException e) {
			logger.warn("getEvents error: {}", e.toString());
		}
		
		// A serialization failure leaves json as "", so the event is dropped instead of storing an
		// empty row.
		if (TextUtils.isEmpty(json)) {
			return;
		}
		
		values.put("value", json);
		
		try {
			// Insert failures are logged and not thrown, so the caller cannot tell that the event
			// was lost.
			mDatabase.insert("statistic_list", null, values);
		} catch (Throwable t) {
			logger.error("getEvents error: {}" + t.toString());
		}
	}
	
	/**
	 * 向数据库批量增加事件
	 */
	public synchronized void addEvents(List<StatisticEvent> events) {
		// A null list throws NullPointerException; the nested addEvent calls re-enter the same
		// monitor, which is allowed.
		for (StatisticEvent e : events) {
			addEvent(e);
		}
	}
	
	/**
	 * 从数据库中获取事件事件
	 */
	public synchronized List<StatisticEvent> getEvents() {
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM statistic_list";
			cursor = mDatabase.rawQuery(sql, null);
			if (cursor != null) {
				// SELECT * is read by position, which assumes the column order _id, type, value.
				List<StatisticEvent> events = new ArrayList<StatisticEvent>(cursor.getCount());
				while (cursor.moveToNext()) {
					StatisticEvent e = EventParser.parse(mContext, cursor.getLong(0), cursor.getInt(1), cursor.getString(2));
					if (e != null) {
						events.add(e);
					} else {
						// Rows of an unknown type are left out of the result but stay in the
						// table.
						logger.error("getEvents null");
					}
				}
				
				return events;
			}
		} catch (Throwable t) {
			logger.error("getEvents , error: {}" + t.toString());
		} finally {
			closeCursor(cursor);
		}
		
		// Returns null on a query failure, but an empty list when the table has no rows; callers
		// must handle both.
		return null;
	}
	
	/**
	 * 删除数据库中日志
	 */
	public synchronized void deleteEvents(long id) {
		// The id is a long, so only digits (and a minus sign) are concatenated into the SQL; a
		// missing id deletes nothing.
		String sql = "DELETE FROM statistic_list WHERE _id=" + id;
		try {
			mDatabase.execSQL(sql);
		} catch (Exception e) {
			logger.error("deleteEvents , error: {}", e.toString());
		}
	}
	
	/**
	 * Close errors are printed and swallowed, so cleanup in the finally block never hides the
	 * query result.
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
	
}
