/*
 * Shows one web page whose title and URL come from the fragment arguments "title" and "url".
 * onCreateView builds and configures the WebView. onActivityCreated then loads the URL, only for
 * http or https, after syncing cookies and passing it through VolleyManager.rewrite. While
 * backEnabled is set and history exists, the back key steps back inside the page. The back button
 * always goes to the activity's onBackPressed. Link navigation is handed to
 * WebAcitvity.openOutside.
 */
package com.beltevel.myradio.pelvolio.home;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.util.KeyboardUtils;
import com.beltevel.myradio.pelvolio.web.CookieSetter;

public class WebFragment extends Fragment {

	private WebView webView;
	private CookieSetter cookieSetter = new CookieSetter();
	private boolean loadFailed = false;
	public static final String TAG = WebFragment.class.getSimpleName();
    private boolean backEnabled = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle args) {
		// Inflating with a null parent drops the layout_ attributes of the fragment_web root.
		View v = inflater.inflate(R.layout.fragment_web, null);
        v.findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().onBackPressed();
            }
        });
		webView = (WebView) v.findViewById(R.id.web);
        // configureWebSettings calls getActivity() for app directories, so it must run while
        // attached, as it does here.
        configureWebSettings(webView);
		enableSoftwareLayer();
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocusFromTouch();

		// Returning true consumes page console messages, so WebChromeClient's default console
		// logging is skipped.
		webView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public boolean onConsoleMessage(ConsoleMessage cm) {
	            return true;
	         }
	    });
		webView.setWebViewClient(webViewClient);
        webView.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                boolean isDealt = false;
                // Only the first ACTION_DOWN of a back press is taken, so holding the key does not
                // step back repeatedly. Returning false leaves back to the activity when there is
                // no history or backEnabled is off.
                if (backEnabled && webView.canGoBack() && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyEvent.getRepeatCount() == 0))
                {
                    webView.goBack();
                    isDealt = true;
                }
                return isDealt;
            }

        });
		Bundle bundle = getArguments();
		if (bundle != null) {
			String title = bundle.getString("title");
			if (title != null) {
				((TextView)v.findViewById(R.id.tv_title)).setText(title);
			}
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading waits until the activity exists, when webView has already been assigned in
		// onCreateView.
		loadUrlFromArguments();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadUrlFromArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			String url = bundle.getString("url");
			// Null URLs and any scheme other than http or https are ignored, leaving the page
			// blank.
			if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
				// Cookies are synced before loading so the first request carries them, and
				// loadFailed is reset for the new load.
				cookieSetter.syncCookie(webView, url, null);
				loadFailed = false;
			    loadUrl(webView, url);
            }
		}
	}

	protected void loadUrl(WebView webview, String url) {
		// A null WebView or an empty URL is ignored; protected so subclasses can change how URLs
		// are loaded.
		if (webview != null && !TextUtils.isEmpty(url)) {
			webview.loadUrl(VolleyManager.rewrite(url));
		}
	}

	WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A true result from openOutside means the WebView does not load the URL itself.
			return WebAcitvity.openOutside(getActivity(), url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!loadFailed) {

			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors arriving after the fragment has detached are ignored; otherwise loadFailed
			// records that this load failed.
			if (getActivity() == null) {
				return;
			}
			loadFailed = true;
		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The keyboard is hidden while the activity is still reachable. clearCache(false)
			// clears only the in-memory cache and keeps the disk files.
			KeyboardUtils.hideKeyboard(getActivity(), webView);
			webView.clearCache(false);
			webView = null;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableSoftwareLayer() {
		// setLayerType exists from API 11; @TargetApi only quiets the lint warning, and the
		// runtime check does the guarding.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
	}

    public  void setBackEnabled(boolean isBack)
    {
        // With false, the back key skips web history and goes to the activity.
        backEnabled=isBack;
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden page's WebView stops being focusable, so it cannot hold focus or take key
		// events such as back.
		if (webView != null) {
			if (hidden) {
				webView.setFocusable(false);
			} else {
				webView.setFocusable(true);
			}

		}
	}
    private void configureWebSettings(WebView webView) {
        if (webView != null) {
        	WebSettings webSettings = webView.getSettings();
        	
        	//支持js开关
            webSettings.setJavaScriptEnabled(true);
            //支持本地存储用的
            webSettings.setDomStorageEnabled(true);
            //支持文件访问
            webSettings.setAllowFileAccess(true);

            //缓存
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 1024*1024*8 is 8,388,608 bytes, an 8 MB limit.
            webSettings.setAppCacheMaxSize(1024*1024*8);
            webSettings.setDatabaseEnabled(true);
            
            // getDir creates or returns a private app directory; Android prefixes its name with
            // "app_".
            String databasePath = getActivity().getApplicationContext().getDir("database", android.content.Context.MODE_PRIVATE).getPath();

            webSettings.setDatabasePath(databasePath);
            webView.getSettings().setLightTouchEnabled(true);
            webSettings.setAppCacheEnabled(true);
            String appCachePath = getActivity().getApplicationContext().getDir("cache", android.content.Context.MODE_PRIVATE).getPath();
            webSettings.setAppCachePath(appCachePath);
        }
    }
}
