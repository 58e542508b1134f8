/*
 * Rebuilds a stored event from its table row. The type number selects the subclass (1 playback, 2
 * error, 3 recycle), which is created with its no-arg constructor. The row id and type are set,
 * and then the stored JSON fills the fields. Any other type returns null.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

public class EventParser {
	public static StatisticEvent parse(Context context, long id, int type, String value) {
		StatisticEvent ret = null;
		
		switch (type) {
		case 1:
			ret = new PlaybackEvent();
			break;
		case 2:
			ret = new ErrorEvent();
			break;
		case 3:
			ret = new RecycleEvent();
			break;
		default:
				break;
		}
		
		// Skipped for unknown types, so callers must check for null.
		if (ret != null) {
			ret.setId(id);
			ret.setType(type);
			ret.fromJson(value);
		}
		
		return ret;
	}
}
