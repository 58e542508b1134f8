/*
 * Bridge for the search page that keeps every inherited JavaScript callback except the search-text
 * tap, which it turns into a no-op.
 */
package com.beltevel.myradio.pelvolio.web;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class SearchScriptBridge extends JavascriptBridge {
	public SearchScriptBridge(Activity activity, Handler handler) {
		super(activity, handler);
	}
	
	@JavascriptInterface
	@Override
	public void onTxtSearchClick() {
		//ignore
	}
}
