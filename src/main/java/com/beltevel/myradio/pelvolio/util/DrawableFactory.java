/*
 * Builds a solid PaintDrawable with one corner radius for all corners; the String overload first
 * parses the color with ColorUtils.
 */
package com.beltevel.myradio.pelvolio.util;

import android.graphics.drawable.PaintDrawable;

public class DrawableFactory {
	
	public static PaintDrawable createRoundedDrawable(float roundRadius, int color) {
		PaintDrawable drawable = new PaintDrawable(color);
		drawable.setCornerRadius(roundRadius);
		return drawable;
	}
	
	public static PaintDrawable createRoundedDrawable(float roundRadius, String color) {
		return createRoundedDrawable(roundRadius, ColorUtils.parseColor(color));
	}
}
