/*
 * Copies text to the system clipboard through the older android.text ClipboardManager, which is
 * why deprecation warnings are suppressed.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;

@SuppressWarnings("deprecation")
public class ClipboardUtils {

    /**
     * Returns false without touching the clipboard for null or empty text.
     */
    public static boolean copyToClipboard(Context context, String text) {
        if (text == null || TextUtils.isEmpty(text)) {
            return false;
        }
        
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
        
        return true;
    }
}
