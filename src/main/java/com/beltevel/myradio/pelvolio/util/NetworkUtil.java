/*
 * Static helpers that ask the platform about the device's network: the kind of active connection,
 * its mobile generation, the Wi-Fi MAC address and a local IPv4 address. Each call reads the
 * active network afresh and no state is kept. Most of them catch exceptions and fall back to
 * false, 0 or an empty string instead of throwing.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetworkUtil {
	private static final Logger logger = LoggerFactory.getLogger(NetworkUtil.class);

	public static String getMacAddress(Context context) {
		String str = "";
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Any failure here, such as a missing service, leaves the empty string as the result.
			str = wifiInfo.getMacAddress();
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * True only when an active network exists and reports connected, and a null manager is logged
	 * and treated as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (manager == null) {
				logger.info("couldn't get connectivity manager");
			} else {
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isWifiConnected(Context context) {
		boolean flag = false;
		if (context != null) {
			try {
				ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connectManager.getActiveNetworkInfo();
				// Type 1 is ConnectivityManager.TYPE_WIFI, so a connected mobile or other network
				// gives false, and a null context skips the check and returns false.
				if ((info != null) && (info.isConnected()) && (info.getType() == 1)) {
					flag = true;
				} else {
					flag = false;
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		return flag;
	}

	public static boolean isMobileConnected(Context context) {
		boolean flag = false;
		try {
			ConnectivityManager connectManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectManager.getActiveNetworkInfo();
			// There is no null-context test before this, so a null context throws inside the try
			// and the method returns false.
			if (info == null || !info.isConnected()) {
				return false;
			}
			// Type 0 is ConnectivityManager.TYPE_MOBILE.
			if (info.getType() == 0) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return flag;
	}

	/** Whether the active network is a 2G mobile network (GPRS, EDGE or CDMA). */
	public static boolean isMobile2G(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// Connection state is not checked, so an active mobile network counts whether or not
			// it reports connected.
			if ((networkInfo != null) && (networkInfo.getType() == 0)) {
				int subtype = networkInfo.getSubtype();
				if ((subtype == 1) || (subtype == 4) || (subtype == 2))
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isMobileLte(Context ctx) {
		ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if ((info != null) && (info.getType() == ConnectivityManager.TYPE_MOBILE) && (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static String getLocalIpAddress() {
		String ip = "";
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = (NetworkInterface) interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress inetAddress = (InetAddress) addresses.nextElement();
					// Loopback addresses are skipped and the first non-loopback IPv4 address ends
					// the search. If only IPv6 addresses turn up, the last one seen is left in ip
					// and returned, and "" comes back when there are none or an exception occurs.
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
						if (InetAddressUtils.isIPv4Address(ip)) {
							return ip;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ip = "";
		}
		return ip;
	}

	/** Returns 1 for wifi, 2 for 2G, 3 for other mobile networks and 0 otherwise. */
	public static int getNetworkType(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// A null active network throws here and the catch returns 0. Wifi is tested first, so
			// a wifi connection returns 1 whatever its subtype.
			if (networkInfo.getType() == 1)
				return 1;
			// The 2G subtypes are tested before the mobile type, and a mobile network with any
			// other subtype falls through to return 3 below.
			if ((networkInfo.getSubtype() == 2) || (networkInfo.getSubtype() == 1) || (networkInfo.getSubtype() == 4))
				return 2;
			if (networkInfo.getType() == 0)
				return 3;
			// Reached by a network that is neither wifi nor mobile and whose subtype is not 1, 2
			// or 4.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
