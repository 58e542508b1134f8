package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's one Volley request queue. Its stack sends every request to the service's hosts (and
 * WeChat's OAuth host api.weixin.qq.com) to the base named by the system property "radio.server"
 * (for example http://127.0.0.1:8099), keeping path and query; with the property unset, URLs stay
 * as they are.
 */
public class VolleyManager {

	private static final String SERVER_PROPERTY = "radio.server";
	private static final Pattern SERVICE_HOST = Pattern.compile("^https?://([^/?#]*\\.(radio|radio-platform|radio-app|fmapp)\\.example|api\\.weixin\\.qq\\.com)(:\\d+)?(?=[/?#]|$)");

	private static VolleyManager sInstance;
	private RequestQueue mRequestQueue;

	private VolleyManager(Context context) {
		mRequestQueue = Volley.newRequestQueue(context, newHttpStack());
	}

	public static synchronized VolleyManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public void cancelAllRequest(String tag) {
		mRequestQueue.cancelAll(tag);
	}

	/**
	 * A stack that applies the "radio.server" rewrite; the image queues are built on it too.
	 */
	public static HurlStack newHttpStack() {
		return new HurlStack(new HurlStack.UrlRewriter() {
			@Override
			public String rewriteUrl(String originalUrl) {
				return rewrite(originalUrl);
			}
		});
	}

	/** Whether the URL is on one of the service's hosts, or on the "radio.server" base they go to. */
	public static boolean isServiceUrl(String url) {
		String base = System.getProperty(SERVER_PROPERTY);
		return SERVICE_HOST.matcher(url).find() || !TextUtils.isEmpty(base) && url.startsWith(base.replaceAll("/+$", ""));
	}

	/** The "radio.server" rewrite of one URL; WebView pages load through it too. */
	public static String rewrite(String originalUrl) {
		String base = System.getProperty(SERVER_PROPERTY);
		return TextUtils.isEmpty(base) ? originalUrl : SERVICE_HOST.matcher(originalUrl).replaceFirst(Matcher.quoteReplacement(base.replaceAll("/+$", "")));
	}
}
