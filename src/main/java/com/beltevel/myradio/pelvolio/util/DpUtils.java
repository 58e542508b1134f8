/*
 * Converts density-independent pixels to physical pixels using the screen density.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DpUtils {
	private static final Logger LOG = LoggerFactory.getLogger(DpUtils.class);
	
	public static int dpToPx(Context context, int dip) {
	    // Density dpi over 160 gives the scale: at 480 dpi the scale is 3.0, so 10 dp becomes 30
	    // px. Adding 0.5 before the int cast rounds positive values to the nearest pixel.
	    final float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
	    return (int) (dip * scale + 0.5);
	}
}
