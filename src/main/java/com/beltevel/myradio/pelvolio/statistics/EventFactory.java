package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

public class EventFactory {
	/**
	 * 创建统计事件对象
	 *
	 * @param context Context
	 * @param id      事件id
	 * @param type    事件类型
	 * @param value   事件参数
	 * @return 事件对象，类型未知时为 null
	 */
	public static StatisticEvent create(Context context, long id, int type, String value) {
		StatisticEvent result = null;
		switch (type) {
			case 1:
				result = new PlaybackEvent();
				break;
			case 2:
				result = new MessageEvent();
				break;
			case 3:
				result = new AudioEvent();
				break;
			// An unknown type gives null; loadEvents skips such rows.
			default:
		}

		if (result != null) {
			result.setId(id);
			result.setType(type);
			result.fromJson(value);
		}

		return result;
	}
}
