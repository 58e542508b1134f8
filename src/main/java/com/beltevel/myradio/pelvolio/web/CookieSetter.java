/*
 * Pushes a set of app, device, user and session values into the WebView cookie store for a page
 * before it loads. syncCookie rewrites the url, sets each name=value pair from getDefaultCookie on
 * it, adds an optional referrer and page-specific codes, then flushes the store. Values are
 * collected afresh on every call.
 */
package com.beltevel.myradio.pelvolio.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.statistics.SessionTracker;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class CookieSetter {
    private static final String EXTRA_REFER = "refer";
    /**
     * Process-wide cookie store, shared with every WebView in the app.
     */
    CookieManager mCookieManager = CookieManager.getInstance();

    /**
     * Each entry is a raw "name=value" string in the form setCookie expects; timestamp is in whole
     * seconds, e.g. 1234567 ms gives 1234.
     */
    private List<String> getDefaultCookie(Context context) {
        List<String> cookies = new ArrayList<>();
        cookies.add("appid=YOUR_APP_ID");
        cookies.add("devicetype=" + DeviceInfo.getZeroValue());
        cookies.add("appversion=" + DeviceInfo.getVersionName(context));
        cookies.add("uid=" + UserManager.getInstance(context).getUid(context));
        cookies.add("network=" + NetworkUtil.getNetworkType(context));
        cookies.add("osversion=" + DeviceInfo.getOsVersion());
        cookies.add("imei=" + DeviceInfo.getDeviceId(context));
        cookies.add("devicename=" + DeviceInfo.getModel());
        cookies.add("platform=" + DeviceInfo.getDevice());
        cookies.add("channel=" + DeviceInfo.getChannel(context));
        cookies.add("producer=" + DeviceInfo.getManufacturer());
        cookies.add("mac=" + NetworkUtil.getMacAddress(context));
        cookies.add("screensize=" + DeviceInfo.getResolution(context));
        cookies.add("resolution=" + DeviceInfo.getResolution(context));
        cookies.add("udid=" + UserManager.getInstance(context).getGuestId(context));
        cookies.add("ip=" + NetworkUtil.getLocalIpAddress());
        cookies.add("imsi=" + DeviceInfo.getSubscriberId2(context));
        cookies.add("operator=" + DeviceInfo.getCarrier(context));
        cookies.add("timestamp=" + (System.currentTimeMillis() / 1000L));
        cookies.add("sessionid=" + SessionTracker.getInstance(context).getSessionId());
        cookies.add("installid=" + UserManager.getInstance(context).getInstallId(context));
        cookies.add("playid=" + StatisticsManager.getInstance(context).getSessionId());
        cookies.add("action=" + StatisticsManager.getInstance(context).nextSequence());
        return cookies;
    }


    /**
     * Cookies are written against the rewritten url, while the original is kept in pageUrl for the
     * search-page test.
     */
    public void syncCookie(WebView webView, String url, String refer) {
        String pageUrl = url;
        url = VolleyManager.rewrite(url);
        // createInstance must run before the CookieSyncManager.getInstance call at the end, which
        // throws otherwise.
        CookieSyncManager.createInstance(webView.getContext());
        mCookieManager.setAcceptCookie(true);

        Context context = webView.getContext();
        List<String> cookies = getDefaultCookie(context);
        for (String cookie : cookies) {
            mCookieManager.setCookie(url, cookie);
        }
        // A null refer adds no refer cookie and leaves any earlier one in place.
        if(refer!=null){
            mCookieManager.setCookie(url, EXTRA_REFER+"="+refer);
        }
        // Every page except the search page has its action cookie replaced by the fixed code,
        // because a cookie with the same name on the same url overwrites the one set in the loop.
        if (!pageUrl.startsWith("http://m.radio.example/apph5/3.2/search.html")) {
            // 不是搜索页
            mCookieManager.setCookie(url, "eventcode=123");
            mCookieManager.setCookie(url, "action=123");
        }
        // Flushes the cookies written above to storage so the WebView sees them.
        CookieSyncManager.getInstance().sync();
    }
}
