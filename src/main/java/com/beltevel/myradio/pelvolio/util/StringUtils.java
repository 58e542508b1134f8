package com.beltevel.myradio.pelvolio.util;

public class StringUtils {

	/**
	 * True for null and "" only; callers test "0" or "null" themselves.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
