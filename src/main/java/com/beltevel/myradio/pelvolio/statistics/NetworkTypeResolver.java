/*
 * Maps the device's current connection to an integer code: 0 for no network, 1 for Wi-Fi, 2 for
 * 2G, 4 for LTE, 3 for other mobile, and -1 when it cannot tell.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;
import android.net.ConnectivityManager;

import com.beltevel.myradio.pelvolio.util.NetworkUtil;

/**
 * 网络类型解析
 */
public class NetworkTypeResolver {

    /**
     * Checks run in order, so Wi-Fi wins over mobile, and 2G and LTE are tested before the general
     * mobile check; an LTE link therefore returns 4, not 3.
     */
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cManager != null) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (NetworkUtil.isWifiConnected(context)) {
                        return 1;
                    } else if (NetworkUtil.isMobile2G(context)) {
                        return 2;
                    } else if (NetworkUtil.isMobileLte(context)) {
                        return 4;
                    } else if (NetworkUtil.isMobileConnected(context)) {
                        return 3;
                    }
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // Reached when there is no ConnectivityManager, or when a network is available but none of
        // the checks match it.
        return -1;
    }
}
