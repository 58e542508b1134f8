/*
 * Collapses the soft keyboard using the window token of a given WebView; a null WebView does
 * nothing, and any exception from the system service is printed and swallowed.
 */
package com.beltevel.myradio.pelvolio.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class InputMethodUtil {

	/**
	 * 强制收起软键盘
	 * 
	 */

	public static void hideInputMethodHere(Activity activity, WebView webView) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			if (webView != null) {
				inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
