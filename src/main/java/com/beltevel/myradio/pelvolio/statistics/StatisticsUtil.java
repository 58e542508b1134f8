/*
 * Turns the current connection into a numeric code by asking NetworkUtil a fixed series of
 * questions. It keeps no state.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;
import android.net.ConnectivityManager;

import com.beltevel.myradio.pelvolio.util.NetworkUtil;

/**
 * 统计工具类
 */
public class StatisticsUtil {
	/**
	 *  获取最新网络状态
	 * @param context
	 * @return 0.无网 1.wifi 2.2G网络 3.3G网络 4.4G网络
	 */
	public static int getNetwork(Context context) {
			// Stays -1 if the connectivity service is null, a check throws, or a live network
			// matches none of the checks.
			int networkType = -1;
			try {
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connMgr != null) {
					if (!NetworkUtil.isNetworkAvailable(context)) {
						networkType = 0;
					} else {
						if (NetworkUtil.isWifiConnected(context)) {
							networkType = 1;
						} else if (NetworkUtil.isMobile2G(context)) {
							networkType = 2;
						} else if(NetworkUtil.isMobileLte(context)){
							networkType = 4;
						} else if(NetworkUtil.isMobileConnected(context)){
							networkType = 3;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return networkType;
	  }

}
