/*
 * Persists statistic events in the SQLite table statistic_list, one row per event holding the type
 * code and the event's JSON, and reads them back as typed objects through EventFactory. A single
 * lazily created instance owns one writable database opened at construction. All public methods
 * are synchronized on that instance, so inserts, loads and deletes from different threads do not
 * interleave. StatisticsService loads the stored list for upload, and deleteEvent removes a row by
 * its _id.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.b.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventStore {
	private static final Logger logger = LoggerFactory.getLogger(EventStore.class);
	/**
	 * Double-checked locking; volatile ensures other threads see a fully constructed instance.
	 */
	private static volatile EventStore instance;
	private Context context;
	private SQLiteDatabase database;

	public static EventStore getInstance(Context context) {
		if (instance == null) {
			synchronized (EventStore.class) {
				if (instance == null) {
					// The first caller's context is kept for the life of the process; contexts
					// passed later are ignored.
					instance = new EventStore(context);
				}
			}
		}
		return instance;
	}

	private EventStore(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("illegal context argument");
		}
		this.context = context;
		database = new DatabaseHelper(context).getWritableDatabase();
	}

	public synchronized void insert(StatisticEvent event) {
		if (event != null) {
			ContentValues cv = new ContentValues();
			// loadEvents passes the type column back to EventFactory to choose the class, so the
			// codes 1, 2 and 3 must stay in step with that switch.
			cv.put("type", event.getType());

			String value = "";
			try {
				value = event.toJson().toString();
			} catch (JSONException e1) {
				logger.warn("getEvents error: {}", e1.toString());
			}

			// If serialization failed, value stays empty and no row is written; insert errors are
			// logged, not thrown.
			if (!TextUtils.isEmpty(value)) {
				cv.put("value", value);
				try {
					database.insert("statistic_list", null, cv);
				} catch (Throwable e1) {
					logger.error("getEvents error: {}" + e1.toString());
				}
			}
		}
	}

	public synchronized List<StatisticEvent> loadEvents() {
		Cursor cursor;

		try {
			String sql = "SELECT * FROM statistic_list";
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				List<StatisticEvent> list = new ArrayList<StatisticEvent>(cursor.getCount());
				// 列顺序：_id, type, value
				while (cursor.moveToNext()) {
					// A row with an unknown type makes EventFactory return null; it is skipped
					// with a log entry but remains in the table.
					StatisticEvent event = EventFactory.create(context,
							cursor.getLong(0),
							cursor.getInt(1),
							cursor.getString(2));

					if (event != null) {
						list.add(event);
					} else {
						logger.error("getEvents null");
					}
				}
				closeCursor(cursor);
				return list;
			} else {
				closeCursor(cursor);
			}
		} catch (Throwable t) {
			logger.error("getEvents , error: {}" + t.toString());
		}
		// Null means the query failed or gave no cursor, while an empty list means the table had
		// no rows.
		return null;
	}

	public synchronized void deleteEvent(long eventId) {
		String sql = "DELETE FROM statistic_list WHERE _id=" + eventId;
		try {
			// Deleting an id that no longer exists changes nothing; SQL errors are logged.
			database.execSQL(sql);
		} catch (Exception e) {
			logger.error("deleteEvents , error: {}", e.toString());
		}
	}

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
