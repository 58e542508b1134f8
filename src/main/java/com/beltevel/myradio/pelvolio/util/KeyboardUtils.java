/*
 * Hides the soft keyboard attached to a WebView's window and swallows any failure.
 */
package com.beltevel.myradio.pelvolio.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

public class KeyboardUtils {
	public static void hideKeyboard(Activity activity,WebView mWebView){
		try {
			InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE);
			if(mWebView!=null){
				// With HIDE_NOT_ALWAYS, a keyboard the user opened with SHOW_FORCED stays visible.
				// A null WebView means nothing is hidden.
				inputMethodManager.hideSoftInputFromWindow(mWebView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
