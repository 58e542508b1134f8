package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

	/**
	 * 安装应用程序
	 */
	public static void installApk(Context context, String apkPath) {
		// A null context or an empty path is ignored without any feedback.
		if (context == null || TextUtils.isEmpty(apkPath)) {
			return;
		}

		File file = new File(apkPath);
		installApk(context, file);
	}

	/**
	 * 安装应用程序
	 */
	public static void installApk(Context context, File file) {
		if (context == null || file == null) {
			return;
		}

		Intent intent = new Intent();
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/**
	 * Get version code of a package.
	 *
	 * @return the version code. Return 0 if any error happens.
	 */
	public static int getVersionCode(final Context context, final String packageName) {
		// Stays 0 for an unknown package or any other failure, including a null context.
		int versionCode = 0;

		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0);
			versionCode = pi.versionCode;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * start the service of plugin apk.
	 */
	public static void startPluginService(Context context, String packageName, Bundle bundle) {
		if (context == null || TextUtils.isEmpty(packageName)) {
			return;
		}

		try {
			// Action "<packageName>.action" in the plugin's package. Any exception from startService
			// is swallowed.
			Intent service = new Intent(packageName + ".action");
			service.setPackage(packageName);
			if (bundle != null) {
				service.putExtra("bundle", bundle);
			}
			context.startService(service);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Whether the plugin is installed.
	 *
	 * @return true if the package is installed
	 */
	public static boolean isInstalled(Context context, String packageName) {
		boolean installed = false;
		if (context == null || TextUtils.isEmpty(packageName)) {
			return installed;
		}

		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			if (info != null) {
				installed = true;
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return installed;
	}

	/**
	 * find all the installed packages whose name starts with com.beltevel.myradio.
	 */
	public static List<PackageInfo> listPlugins(Context context) {
		// Matches on prefix, so any package starting with it is included, this app's own too if it
		// matches.
		List<PackageInfo> listApps = context.getPackageManager().getInstalledPackages(0);
		List<PackageInfo> plugins = new ArrayList<PackageInfo>();
		for (PackageInfo packageInfo : listApps) {
			if (packageInfo.packageName.startsWith("com.beltevel.myradio")) {
				plugins.add(packageInfo);
			}
		}

		return plugins;
	}

}
