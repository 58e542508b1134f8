/*
 * Parses a color string, returning opaque black whenever Color.parseColor throws.
 */
package com.beltevel.myradio.pelvolio.util;

import android.graphics.Color;

public class ColorUtils {

	public static int parseColor(String color) {
		int c = Color.BLACK;

		try {
			c = Color.parseColor(color);
		} catch (Exception e) {
			// ignore
		}

		return c;
	}

}
