/*
 * Hosts a web page inside the `WebFragment` layout, in one of two modes chosen by the `showTitle`
 * argument. Without a title bar, the page gets a `JavascriptBridge` and stays unfocusable. With a
 * title bar, the page gets focus, a client that forwards to the inherited one, a back button and a
 * search bridge that turns back navigation off after a play click. Both bridges are registered
 * under the same script name. Focus and the keyboard follow the fragment's hidden state, and each
 * view creation reports a page-view event.
 */
package com.beltevel.myradio.pelvolio.home;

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
import com.beltevel.myradio.pelvolio.util.KeyboardUtils;
import com.beltevel.myradio.pelvolio.web.JavascriptBridge;
import com.beltevel.myradio.pelvolio.web.SearchScriptBridge;

public class WebViewFragment extends WebFragment {
	public static final String TAG2 = WebViewFragment.class.getSimpleName();

	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
		View v = super.onCreateView(inflater, container, args);
		webView = (WebView) v.findViewById(R.id.web);

		Bundle bundle = getArguments();
		// With no arguments, neither bridge is installed and the title bar keeps its layout
		// default.
		if (bundle != null) {
			boolean showTitle = bundle.getBoolean("showTitle", false);
			if (!showTitle) {
				// 不需要显示 title 时隐藏 title 栏
				v.findViewById(R.id.layout_title).setVisibility(View.GONE);
				webView.addJavascriptInterface(JavascriptBridge.newInstance(getActivity(), new Handler()), "kaolaApi");
				webView.setFocusable(false);
			} else {
				webView.setFocusable(true);
				webView.requestFocus();
				// Each callback is forwarded to the inherited `webViewClient`. After a page
				// finishes, focus is cleared and re-requested from touch.
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						webViewClient.onPageFinished(view, url);
						webView.clearFocus();
						webView.requestFocusFromTouch();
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
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
							long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
						// Grants twice the estimated size. For example, an estimate of 5 MB allows
						// a 10 MB quota.
						quotaUpdater.updateQuota(estimatedSize * 2);
					}
				});
				v.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						getActivity().onBackPressed();
						KeyboardUtils.hideKeyboard(getActivity(), webView);
					}
				});
				webView.addJavascriptInterface(new SearchScriptBridge(getActivity(), new Handler()) {
					@JavascriptInterface
					@Override
					public void onSearchResultPlayClick(String mediaId, String type, boolean isGotoPlayPage) {
						super.onSearchResultPlayClick(mediaId, type, isGotoPlayPage);
						// After a search result starts playing, back navigation is disabled.
						setBackEnabled(false);
					}
				}, "kaolaApi");
			}
		}

		// Runs on every `onCreateView`, so recreating the view reports event "200008" again.
		reportPageView();
		return v;
	}

	private void reportPageView() {
		StatisticsManager.getInstance(getActivity()).sendEventWithCode(getActivity(), "200008");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (webView != null) {
			// Hiding the fragment drops focus and hides the keyboard, but only while it is
			// attached to an activity. Showing it again makes the view focusable without
			// requesting focus.
			if (hidden) {
				webView.setFocusable(false);
				if (getActivity() != null) {
					KeyboardUtils.hideKeyboard(getActivity(), webView);
				}
			} else {
				webView.setFocusable(true);
			}
		}
	}
}
