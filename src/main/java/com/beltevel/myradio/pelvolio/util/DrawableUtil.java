/*
 * Builds solid-colour drawables with uniformly rounded corners, from either a colour int or a
 * colour string.
 */
package com.beltevel.myradio.pelvolio.util;

import android.graphics.drawable.PaintDrawable;

public class DrawableUtil {

    public static PaintDrawable getCornerPaintDrawable (float cornerRadius, int color) {
        PaintDrawable pdrGrayWhite = new PaintDrawable(color);
        pdrGrayWhite.setCornerRadius(cornerRadius);
        return pdrGrayWhite;
    }

    public static PaintDrawable getCornerPaintDrawable (float cornerRadius, String colorString) {
        // Parses the string with ColorUtils.parseColor, then delegates to the int overload.
        return getCornerPaintDrawable(cornerRadius, ColorUtils.parseColor(colorString));
    }
}
