/*
 * Formats the current time or a given epoch time with a pattern, and turns a millisecond duration
 * into an "mm:ss" string.
 */
package com.beltevel.myradio.pelvolio.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    
    /**
     * 格式化当前时间
     * @param pattern yyyyMMddHHmmss
     * @return
     */
    public static String formatNow(String pattern) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // A new formatter is made on each call, so no SimpleDateFormat, which is not thread-safe,
        // is shared. It uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dateString = sdf.format(date);
        return dateString;
    }
    
    /**
     * 格式化给定时间
     * @param milliseconds 精确到毫秒
     * @param pattern yyyyMMddHHmmss
     * @return
     */
    public static String formatTime(long milliseconds, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        String dateString = sdf.format(new Date(milliseconds));
        return dateString;
    }
    
    /**
     * 
     * @param ms
     * @return mm:ss
     */
    public static String formatDuration(int ms) {
    	String s = "";
		// Zero or negative durations give "00:00".
		if (ms <= 0) {
			s = "00:00";
		} else {
			// Integer division drops leftover milliseconds: 125999 ms gives 125 s, which prints as
			// "02:05". Minutes do not roll over into hours, so 3600000 ms prints "60:00".
			int second = ms / 1000;
			int mm = second / 60;
			int ss = second % 60;
			String minText = mm < 10 ? "0" + mm : mm + "";
			String secondText = ss < 10 ? "0" + ss : ss + "";
			s = minText + ":" + secondText;
		}
		return s;
	}
}
