/*
 * Treats a null list or a list with no elements as empty.
 */
package com.beltevel.myradio.pelvolio.util;

import java.util.List;

public class ListUtils {

	public static boolean isEmpty(final List<?> list) {
		return list == null || list.size() <= 0;
	}

}
