package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

public class EventParser {
	/**
	 * Type codes 1 to 3 must match each class's getType. Any other code returns null. The id and
	 * type are set before parse.
	 */
	public static Event parse(Context context, long id, int type, String value) {
		Event ret = null;
		
		switch (type) {
		case 1:
			ret = new CommonEvent();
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
		
		if (ret != null) {
			ret.setId(id);
			ret.setType(type);
			ret.parse(value);
		}
		
		return ret;
	}
}
