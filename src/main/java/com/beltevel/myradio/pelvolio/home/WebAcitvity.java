/*
 * Hosts a WebView page opened through start(), which packs the url, player flag, share flag and
 * refer into an intent; handleIntent reads them in onCreate and again in onNewIntent. Every link
 * the page follows passes through WebPageClient. The link is first offered to the klshare handler,
 * then to openOutside; otherwise it is loaded in place after the navigation flags are reset and
 * NB=(...) parameters are re-read from the URL. Four flags (close, back, forward, refresh) are
 * shared by applyParams, the toolbar click handler and onBackPressed, and updateNavButtons keeps
 * the back and forward buttons in step with the history. The title reported by ChromeClient feeds
 * the share dialog. The activity registers itself with ActivityStack in onCreate and leaves it in
 * onDestroy.
 */
package com.beltevel.myradio.pelvolio.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.ShareReportDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.ShareEntry;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.share.ShareAPI;
import com.beltevel.myradio.pelvolio.web.CookieSetter;
import com.beltevel.myradio.pelvolio.web.JavascriptBridge;
import com.beltevel.myradio.pelvolio.widget.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Web页面
 */
public class WebAcitvity extends Activity implements View.OnClickListener {
	public static final String TAG = WebAcitvity.class.getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger(WebAcitvity.class);

	private CookieSetter cookieSetter;

	/**
	 * Holds only a reference to the activity passed in; onCreate wraps this activity in it.
	 */
	protected class ActivityHolder {
		protected Activity activity;

		public ActivityHolder(Activity context) {
			this.activity = context;
		}
	}

	/**
	 * Keeps the URL from the intent after processFirstLoadUrl. Links followed inside the page do
	 * not change it, so the share dialog always shares this first URL.
	 */
	private String url = "";
	/**
	 * Filled by ChromeClient.onReceivedTitle; while it is empty, showShareDialog does nothing.
	 */
	private String pageTitle = "";
	protected boolean startPlayerAfterClosing = false; // 是否需要关闭webview进入播放界面
	protected boolean enableShare = false;
	/**
	 * All four flags start true. applyParams can only set them false, and resetState sets them
	 * back to true.
	 */
	private boolean closeable = true;
	private boolean backEnabled = true;
	private boolean forwardEnabled = true;
	private boolean refreshEnabled = true;
	/**
	 * Set by onReceivedError and cleared only by handleIntent.
	 */
	private boolean pageError = false;

	private WebView webView;
	private ProgressBar progressBar;
	private ImageButton finishButton;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ImageButton refreshButton;
	private View backView; // 返回按钮
	private View shareView; // 分享按钮
	private ActivityHolder activityHolder;
	private EmptyReceiver receiver;

	/**
	 * Passed to cookieSetter.syncCookie on every load made through loadUrl.
	 */
	private String refer;// cookie统计

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHardwareLayer() {
		// setLayerType exists only from API 11, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		cookieSetter = new CookieSetter();

		backView = findViewById(R.id.img_back);
		backView.setOnClickListener(this);
		shareView = findViewById(R.id.img_share);
		shareView.setOnClickListener(this);

		activityHolder = new ActivityHolder(this);
		webView = (WebView) findViewById(R.id.webview_content);
		enableHardwareLayer();

		progressBar = (ProgressBar) findViewById(R.id.progressbar_web);

		webView.clearCache(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebPageClient());
		/**
		 * WebViewClient主要帮助WebView处理各种通知、请求事件,WebChrome Client主要帮助WebView处理Javascript
		 * 的对话框、网站图标、网站标题等
		 */
		webView.setWebChromeClient(new ChromeClient());
		webView.setBackgroundColor(0xffffffff);

		// 关闭按钮
		finishButton = (ImageButton) findViewById(R.id.btn_web_finish);
		finishButton.setOnClickListener(this);
		// 返回按钮
		backButton = (ImageButton) findViewById(R.id.btn_web_back);
		backButton.setOnClickListener(this);
		// 前进按钮
		forwardButton = (ImageButton) findViewById(R.id.btn_web_forward);
		forwardButton.setOnClickListener(this);
		// 刷新按钮
		refreshButton = (ImageButton) findViewById(R.id.btn_web_refresh);
		refreshButton.setOnClickListener(this);

		// Must run after cookieSetter, shareView, webView and the four buttons are set, because it
		// loads the page and applyParams may disable buttons.
		handleIntent(getIntent());
		// Shown here and hidden again by onPageFinished.
		progressBar.setVisibility(View.VISIBLE); // 初始化时不加载内容时，手动显示加载框
		// 初始化receiver
		receiver = new EmptyReceiver();

		// Page scripts reach the bridge under the name kaolaApi. openOutside keeps pages outside
		// the service out of this web view.
		webView.addJavascriptInterface(JavascriptBridge.newInstance(WebAcitvity.this,new Handler()), "kaolaApi");
		
		ActivityStack.getInstance().push(this);
	}

	/**
	 * Subclasses can override this to change the first URL; the default logs it and returns it
	 * unchanged.
	 */
	protected String processFirstLoadUrl(Intent intent, String url) {
		logger.info("first load url {}", url);
		return url;
	}

	/**
	 * A null web view or a null or empty URL loads nothing. Cookies are synced for the given URL,
	 * while the address actually loaded is VolleyManager.rewrite's result.
	 */
	protected void loadUrl(WebView webview, String url) {
		if(webview != null && !TextUtils.isEmpty(url)) {
			cookieSetter.syncCookie(webview, url, refer);
			webview.loadUrl(VolleyManager.rewrite(url));
		}
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			url = intent.getStringExtra("url");
			startPlayerAfterClosing = intent.getBooleanExtra("flag", false);
			enableShare = intent.getBooleanExtra("enableShare", false);
			shareView.setVisibility(enableShare ? View.VISIBLE : View.GONE);
			refer = intent.getStringExtra("refer");
			url = processFirstLoadUrl(intent, url);
			// NB parameters are applied before loadUrl, so a back=1 history clear and disabled
			// buttons take effect before the load starts. Flags set by an earlier page are not
			// reset on this path.
			parseUrlParams(url);
			loadUrl(webView, url);
			pageError = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// false keeps files on disk and clears only the in-memory cache before the view is
			// destroyed.
			webView.clearCache(false);
			webView.destroy();
		}
		ActivityStack.getInstance().remove(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Web history is used only while backEnabled is true. With back disabled or no history
		// left, the page closes if closeable; otherwise the key is ignored.
		if (webView.canGoBack()) {
			if (backEnabled) {
				updateNavButtons();
				webView.goBack();
			} else {
				if (closeable) {
					closePage();
				}
			}
		} else {
			if (closeable) {
				closePage();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Runs before the action, so the button states reflect the history as it was before goBack
		// or goForward. Later updates come from onLoadResource and onPageFinished.
		updateNavButtons();
		final int viewId = v.getId();
		switch (viewId) {
		case R.id.img_back:
			finish();
			break;
		case R.id.img_share:
			showShareDialog();
			break;
		case R.id.btn_web_finish:
			if (closeable) {
				closePage();
			}
			// These returns skip the setVisibility call at the end, as do back and forward when
			// there is no history.
			return;
		case R.id.btn_web_back:
			if (webView.canGoBack()) {
				if (backEnabled) {
					webView.goBack();
				}
			} else {
				return;
			}
			break;
		case R.id.btn_web_forward:
			if (webView.canGoForward()) {
				if (forwardEnabled) {
					webView.goForward();
				}
			} else {
				return;
			}
			break;
		case R.id.btn_web_refresh:
			if (refreshEnabled) {
				webView.reload();
			}
			break;
		default:
			break;
		}
		webView.setVisibility(View.VISIBLE);
	}

	private void showShareDialog() {
		// Without network a short toast is shown. The dialog also stays closed until both url and
		// pageTitle are non-empty.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ToastUtil.showToast(this, R.string.no_network, Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageTitle)) {
			return;
		}
		ShareDialog shareDialog = ShareDialog.createWideShareDialog(this);
		if (shareDialog != null) {
			shareDialog.setShareListener(new ShareDialog.OnShareListener() {

				@Override
				public void onShareTypeSelected(ShareEntry.ShareType type) {
					// Passed as the first argument to sendEventWithRefer; it stays empty for any
					// type not listed below.
					String shareTarget4Statistics = "";
					Bitmap logoBitmap;
					switch (type) {
					case TYPE_SINA_WEIBO:
						shareTarget4Statistics = "10";
						// Weibo gets a single text of title, space and URL. The QQ and WeChat
						// targets below get the URL, the title and the launcher icon bitmap as
						// separate arguments.
						ShareAPI.shareMusic(WebAcitvity.this, ShareAPI.ShareTarget.WEIBO, null, null,
								null, null, pageTitle + " " + url, null);
						break;
					case TYPE_QQ_FRIEND:
						shareTarget4Statistics = "13";
						logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						ShareAPI.shareMusic(WebAcitvity.this, ShareAPI.ShareTarget.QQ, null, url, null,
								logoBitmap, pageTitle, null);
						break;
					case TYPE_QZONE:
						shareTarget4Statistics = "15";
						logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						ShareAPI.shareMusic(WebAcitvity.this, ShareAPI.ShareTarget.QZONE, null, url, null,
								logoBitmap, pageTitle, null);
						break;
					case TYPE_WECHAT:
						shareTarget4Statistics = "12";
						logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						ShareAPI.shareMusic(WebAcitvity.this, ShareAPI.ShareTarget.WECHAT_SESSION,
								null, url, null, logoBitmap, pageTitle, getString(R.string.vip_share_wx_desc));
						break;
					case TYPE_WECHAT_FRIENDS:
						shareTarget4Statistics = "11";
						logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						ShareAPI.shareMusic(WebAcitvity.this, ShareAPI.ShareTarget.WECHAT_TIMELINE,
								null, url, null, logoBitmap, pageTitle, getString(R.string.vip_share_wx_desc));
						break;
					default:
						break;
					}

					// The share report is sent only when the home config enables it. The
					// statistics event below is sent on every selection.
					if (HomeConfigManager.getInstance(WebAcitvity.this).isShareReportEnabled()) {
						ShareReportDao dao = new ShareReportDao(WebAcitvity.this, TAG);
						dao.reportShare();
					}

					StatisticsManager.getInstance(WebAcitvity.this).sendEventWithRefer(
							shareTarget4Statistics, "",
							"", "",
							"3");
				}
			});
			shareDialog.show();
		}
	}

	private void closePage() {
		finish();
	}

	private class WebPageClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			logger.info("Console {}", url);
			if (!handleShareScheme(url) && !openOutside(WebAcitvity.this, url)) {
				// Flags return to all-enabled before the new URL's NB parameters are applied, so
				// restrictions from the previous page do not carry over.
				resetState();

				parseUrlParams(url);

				loadUrl(webView, url);
			}

			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Refreshes the button states on each resource load, since history can change while a
			// page loads.
			updateNavButtons();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!pageError) {
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
			// History steps such as goBack do not pass through shouldOverrideUrlLoading. When
			// forward history exists, for example after stepping back, the page's NB parameters
			// are re-applied here.
			if (view.canGoForward()) {
				parseUrlParams(url);
			}
			updateNavButtons();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Stays true until a new intent arrives through handleIntent.
			pageError = true;
			updateNavButtons();
		}
	}

	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Receives the load progress from 0 to 100.
			progressBar.setProgress(newProgress);
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A script closing its window finishes the whole activity.
			WebAcitvity.this.finish();
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			logger.info("onReceivedTitle {}", title);
			pageTitle = title;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage cmsg) {
			// Returning true marks the message as handled after it has been logged.
			logger.info("Console message {}", cmsg.message());
			return true;
		}

	}

	private class EmptyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Each button is enabled only when the history allows the step and its flag permits it. The
	 * finish and refresh buttons are not touched here.
	 */
	public void updateNavButtons() {
		if (webView.canGoForward() && forwardEnabled) {
			forwardButton.setEnabled(true);
		} else {
			forwardButton.setEnabled(false);
		}
		if (webView.canGoBack() && backEnabled) {
			backButton.setEnabled(true);
		} else {
			backButton.setEnabled(false);
		}
	}

	private String extractNbParam(String url) {
		String nbPara = null;
		String[] appsplite = url.split("\\u003F");
		if (appsplite.length >= 2) {
			String param = appsplite[1];
			Pattern p = Pattern.compile("NB=\\((.*?)\\)");
			Matcher m = p.matcher(param);
			if (m.find()) {
				String nbGroup = m.group(1);
				nbPara = nbGroup;
			}
		}
		return nbPara;
	}

	/**
	 * Also re-enables all four buttons directly. History already cleared by an earlier back=1
	 * stays cleared.
	 */
	protected void resetState() {
		closeable = true;
		backEnabled = true;
		forwardEnabled = true;
		refreshEnabled = true;
		forwardButton.setEnabled(true);
		backButton.setEnabled(true);
		finishButton.setEnabled(true);
		refreshButton.setEnabled(true);
	}
	
	private void parseUrlParams(String url) {
		String nb = extractNbParam(url);

		if (nb != null) {
			applyParams(nb);
		}
	}
	
	protected void applyParams(String paramterString) {
		// Keys are matched by prefix, so "closeX=1" counts as close. Only the exact value "1"
		// disables a feature, and any other value leaves the flag as it was. Example:
		// "close=1&refresh=0" sets closeable false and leaves refresh unchanged. back=1 also
		// clears the history, so back has nothing to return to.
		String[] paraSplit = paramterString.split("&");

		for (String para : paraSplit) {

			if (para.startsWith("close")) {
				String[] closePara = para.split("=");
				if (closePara.length > 1 && closePara[1] != null) {
					if (closePara[1].equals("1")) {
						closeable = false;
						finishButton.setEnabled(false);
					}
				}
			} else if (para.startsWith("back")) {
				String[] backPara = para.split("=");
				if (backPara.length > 1 && backPara[1] != null) {
					if (backPara[1].equals("1")) {
						backEnabled = false;
						backButton.setEnabled(false);
						webView.clearHistory();
					}
				}
			} else if (para.startsWith("forward")) {
				String[] forwardPara = para.split("=");
				if (forwardPara.length > 1 && forwardPara[1] != null) {
					if (forwardPara[1].equals("1")) {
						forwardEnabled = false;
						forwardButton.setEnabled(false);
					}
				}
			} else if (para.startsWith("refresh")) {
				String[] refreshPara = para.split("=");
				if (refreshPara.length > 1 && refreshPara[1] != null) {
					if (refreshPara[1].equals("1")) {
						refreshEnabled = false;
						refreshButton.setEnabled(false);
					}
				}
			}
		}
	}

	public static void start(Context ctx, String url,
			boolean startPlayerAfterClosing, String refer, String pageRefer) {
		// This overload always starts without the share button.
		start(ctx, url, startPlayerAfterClosing, refer, pageRefer, false);
	}

	public static void start(Context ctx, String url,
			boolean startPlayerAfterClosing, String refer, String pageRefer,
			boolean enableShare) {
		Intent intent = new Intent(ctx, WebAcitvity.class);
		intent.putExtra("url", url);
		intent.putExtra("flag", startPlayerAfterClosing);
		intent.putExtra("enableShare", enableShare);
		intent.putExtra("refer", refer);
		// NEW_TASK lets start be called from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	/**
	 * A page outside the service opens in the browser, out of reach of the kaolaApi bridge; the
	 * service's own pages give false and load in the app's web view.
	 */
	static boolean openOutside(Context ctx, String url) {
		if (VolleyManager.isServiceUrl(url)) {
			return false;
		}
		try {
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			// True is still returned when no app can open the URL, so the link is not loaded in
			// the web view either.
			logger.warn("no app opens {}", url);
		}
		return true;
	}

	/**
	 * 处理分享url
	 */
	private boolean handleShareScheme(String url) {
		boolean result = url.startsWith("klshare://");
		if (result) {
			int queryStart = url.indexOf("?");
			String subString = null;
			if (queryStart != -1) {
				subString = url.substring(0, queryStart);
			} else {
				subString = url.substring(0);
			}

			String shareUrl = null;
			if (subString.endsWith(".jpg")) {
				shareUrl = subString.replace("klshare://", "http://");
			}

			if (queryStart != -1) {
				int typeIndex = url.indexOf("type=", queryStart);
				if (typeIndex != -1) {
					typeIndex += "type=".length();

					char shareType = typeIndex < url.length() ? url.charAt(typeIndex) : ' ';

					ShareAPI.ShareCallback callBack = new ShareAPI.ShareCallback() {

						@Override
						public void onShareResult(ShareAPI.ShareResult shareResult) {
							// Both success results show nothing. Any other result posts a long
							// failure toast through a Handler created on the callback's thread.
							if (shareResult != ShareAPI.ShareResult.SUCCESS
									&& shareResult != ShareAPI.ShareResult.SUCCESS_ASYNC) {
								new Handler().post(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(WebAcitvity.this,
												R.string.toast_share_failure,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}

					};
					if (shareType == '0') {
						ShareAPI.shareImage(this, ShareAPI.ShareTarget.WEIBO,
								shareUrl, "", "", callBack);
					} else if (shareType == '1') {
						ShareAPI.shareImage(this, ShareAPI.ShareTarget.WECHAT_SESSION,
								shareUrl, "", "",
								callBack);
					} else if (shareType == '2') {
						ShareAPI.shareImage(this,
								ShareAPI.ShareTarget.WECHAT_TIMELINE,
								shareUrl, "", "",
								callBack);
					}
				}
			}
		}

		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics onResume and onPause calls are paired with the activity's own resume and
		// pause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
