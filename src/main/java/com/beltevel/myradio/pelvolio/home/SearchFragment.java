/*
 * Hosts a search web page and connects it to native code through a JavaScript bridge registered as
 * kaolaApi. The showTitle argument chooses between two setups. One is a title-less embedded page
 * with a plain bridge and no focus. The other is a focusable page with a back button, a delegating
 * WebViewClient and a bridge that disables back navigation after a result is played. A statistics
 * event is sent each time the view is created, and hiding the fragment drops focus and the soft
 * keyboard.
 */
package com.beltevel.myradio.pelvolio.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.InputMethodUtil;
import com.beltevel.myradio.pelvolio.web.JavascriptBridge;
import com.beltevel.myradio.pelvolio.web.SearchScriptBridge;

public class SearchFragment extends WebFragment {
	private WebView mWebView;
	public static final String KEY_URL = "url";
	public static final String KEY_SHOW_TITLE = "showTitle";

	public static final String TAG = SearchFragment.class.getSimpleName();

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent builds the layout that contains the web, title and back views looked up here.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mWebView = (WebView) v.findViewById(R.id.web);

		// 注册桥
		boolean showTitle;
		Bundle args = getArguments();
		// Without arguments no bridge, client or back button is set up; only the statistics event
		// is sent.
		if (args != null) {
			showTitle = args.getBoolean(KEY_SHOW_TITLE, false);

			// In embedded mode the title bar is hidden and the page is kept unfocusable.
			if (!showTitle) {
				v.findViewById(R.id.layout_title).setVisibility(View.GONE);
				mWebView.addJavascriptInterface(JavascriptBridge.newInstance(getActivity(), new Handler()), "kaolaApi");
				mWebView.setFocusable(false);
			} else {
				mWebView.setFocusable(true);
				mWebView.requestFocus();

				// Each callback forwards to the inherited webViewClient, so its page handling is
				// kept while focus is added on page load.
				mWebView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						webViewClient.onPageFinished(view, url);

						// Clearing focus and then requesting it from touch lets the loaded page
						// take input focus.
						mWebView.clearFocus();
						mWebView.requestFocusFromTouch();
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						webViewClient.onReceivedError(view, errorCode, description, failingUrl);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						return webViewClient.shouldOverrideUrlLoading(view, url);
					}

				});
				mWebView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
							long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
						// Doubles the estimated size each time; for an estimate of 1 MB the quota
						// becomes 2 MB.
						quotaUpdater.updateQuota(estimatedSize * 2);
					}
				});

				v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The soft keyboard is hidden after the back action so it does not stay
						// open.
						getActivity().onBackPressed();
						InputMethodUtil.hideInputMethodHere(getActivity(), mWebView);
					}
				});

				mWebView.addJavascriptInterface(new SearchScriptBridge(getActivity(), new Handler()) {
					@Override
					@JavascriptInterface
					public void onSearchResultPlayClick(String radioId, String resourceType, boolean canPreview) {
						super.onSearchResultPlayClick(radioId, resourceType, canPreview);
						// After playing from a search result, back navigation in this fragment is
						// disabled.
						SearchFragment.this.setBackEnabled(false);
					}

				}, "kaolaApi");
			}
		}

		// Sent on every view creation, including re-creation after the back stack.
		reportEnterPageEvent();

		return v;
	}

	private void reportEnterPageEvent() {
		StatisticsManager mgr = StatisticsManager.getInstance(getActivity());
		mgr.sendEventWithCode(getActivity(), "200008");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// The web view exists only after onCreateView, so early calls do nothing.
		if (mWebView != null) {
			if (hidden) {
				mWebView.setFocusable(false);

				if (getActivity() != null) {
					// The keyboard is hidden only while attached, because the call needs the
					// activity.
					InputMethodUtil.hideInputMethodHere(getActivity(), mWebView);
				}
			} else {
				mWebView.setFocusable(true);
			}
		}
	}
}
