/*
 * Collects device, screen, telephony, distribution-channel and app-version facts as strings or
 * ints. Most methods catch failures and return "" or 0 rather than throwing. getDeviceId can still
 * return null if the telephony service returns null. getCarrier builds on getSubscriberId2, and
 * getChannel reads the installed APK as a zip archive to find its channel entry.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {
	private static final Logger LOG = LoggerFactory.getLogger(DeviceInfo.class);

	/**
	 * 手机型号
	 * @return
	 */
	public static String getModel() {
		return Build.MODEL;
	}

	/**
	 * 手机厂商
	 * @return
	 */
	public static String getManufacturer()
	{
		return Build.MANUFACTURER;
	}

	/**
	 * 获取设备名称。如：changkong_oms84
	 * @return
	 */
	public static String getDevice() {
		return Build.DEVICE;
	}

	/**
	 * 获取屏幕尺寸大小
	 * @param context
	 * @return
	 */
	public static String getScreenSize(Context context) {
		String screenSize = getEmptyValue();
		try {
			// 获取屏幕尺寸
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int mScreenWidth = displayMetrics.widthPixels;
			int mScreenHeight = displayMetrics.heightPixels;
			// Pixels divided by dots per inch gives the side length in inches. Example: 1080 px at
			// xdpi 480 is 2.25 in and 1920 px at ydpi 480 is 4.0 in, so the squares add to 5.0625
			// + 16 = 21.0625 and the diagonal is about 4.589 in.
			double x = Math.pow(mScreenWidth / displayMetrics.xdpi, 2);
			double y = Math.pow(mScreenHeight / displayMetrics.ydpi, 2);
			// 屏幕尺寸
			screenSize = Math.sqrt(x + y) + "";
			// Rounds to two decimals: 4.589 × 100 = 458.9, which rounds to 459 and divides back to
			// 4.59. A whole value prints with ".0", for example "5.0".
			double sizeDouble = Math.round(Double.parseDouble(screenSize) * 100) / 100.00;
			return sizeDouble + "";
		} catch (Throwable e) {
			LOG.error("getScreenSize error: ", e);
			return getEmptyValue();
		}

	}

	/**
	 * 获取手机IMSI号
	 * @param context
	 * @return
	 */
	public static String getSubscriberId2(Context context)
	{
		String subscriberId = "";
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing permission or a null service throws here and ends in the catch block,
			// which returns "".
			subscriberId = telephonyManager.getSubscriberId();
			if (null == subscriberId) {
				subscriberId = "";
			}
		}
		catch (Exception e)
		{
			subscriberId = "";
		}
		return subscriberId;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm =context.getApplicationContext().getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取屏幕分辨率
	 * @param context
	 * @return
	 */
	public static String getResolution(Context context) {
		try {
			// 获取屏幕尺寸
			String resolution = "";
			DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
			int mScreenWidth = displayMetrics.widthPixels;
			int mScreenHeight = displayMetrics.heightPixels;
			// 屏幕尺寸
			resolution = mScreenWidth+"*"+mScreenHeight;
			return resolution;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 获取系统版本
	 * @return
	 */
	public static String getOsVersion()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * 获取运营商名称 0未知1中国移动 2中国联通  3中国电信
	 * @return
	 */
	public static int getCarrier(Context context)
	{
		int carrier = 0;
		String imsi = getSubscriberId2(context);
		// The IMSI is never null at this point because getSubscriberId2 maps null to "". An empty
		// or unmatched IMSI therefore yields 0. Matching uses only the first five digits.
		if(imsi != null)
		{
			if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
				carrier = 1;
			} else if (imsi.startsWith("46001")) {
				carrier = 2;
			} else if (imsi.startsWith("46003")) {
				carrier = 3;
			}else {
				carrier = 0;
			}
		}
		return carrier;
	}

	/**
	 * IMEI
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context)
	{
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				// Returns whatever the platform returns, which may be null; only an exception or a
				// missing service gives "".
				return telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取渠道号
	 * @param context
	 * @return
	 */
	public static String getChannel(Context context) {
		// 渠道号取自APK中以META-INF/channel开头的条目名
		String channelId = "beltevel";
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		ZipFile zipfile = null;
		try {
			// Opens the installed APK. If it cannot be read, the error is printed and the default
			// channel stays.
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// The first matching entry in zip order wins if several exist.
				if (entryName.startsWith("META-INF/channel")) {
					channelId = entryName;
					break;
				}
			}
		} catch (Throwable e) {
		    e.printStackTrace();
		} finally {
		    if (zipfile != null) {
		        try {
		            zipfile.close();
		        } catch (Throwable e) {
		            e.printStackTrace();
		        }
		    }
		}
		// Returns everything after the first underscore, so "META-INF/channel_abc_1" gives
		// "abc_1". With no underscore, or only a trailing one, there are fewer than two parts, and
		// the result is "beltevel".
		String[] split = channelId.split("_");
		if (split != null && split.length >= 2) {
		    return channelId.substring(split[0].length() + 1);
		} else {
		    return "beltevel";
		}
	}

	/**
	 * 获取当前版本号名称 1.0.0
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context)
	{
		String versionName = "";
		try
		{
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			// On any failure the method returns the initial "".
			versionName = pi.versionName;
		}
		catch (Throwable e)
		{
			LOG.error("Failed to get versionName", e);
		}
		return versionName;
	}

	/**
	 * 获取当前版本号code 1
	 * @param ctx
	 * @return
	 */
	public static int getVersionCode(Context ctx)  {
		try  {
			// A missing package yields 0 through the fallthrough below.
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e) {
		}
		return 0;
	}

	public static String getZeroValue() {
		return "0";
	}
	
	/**
	 * getScreenSize uses this as its fallback value.
	 */
	public static String getEmptyValue() {
		return "";
	}
	
	public static String getPlaceholder() {
		return "";
	}
}
