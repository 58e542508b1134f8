/*
 * Asks the launcher to add or remove a home-screen shortcut by broadcasting the install and
 * uninstall actions, and keeps a separate boolean in SharedPreferences that records whether a
 * shortcut was made. isShortcutExists instead queries the launcher's favorites provider directly.
 * The broadcasts return nothing, so these methods never learn whether the launcher acted on them.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * 添加桌面快捷方式
 */
public class ShortcutUtil {

	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";
	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	private static final String LAUNCHER_CONTENT = "com.android.launcher2.settings";
	private static final String LAUNCHER_URI = "content://com.android.launcher2.settings/favorites?notify=true";

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param shortcutIntent
	 *            快捷方式对应的Intent
	 * @param icoResID
	 *            图标
	 * @param appName
	 *            程序名称
	 */
	public static void createShortCut(Context context, Intent shortcutIntent, int icoResID, String appName) {

		Intent intent = new Intent(ACTION_INSTALL_SHORTCUT);// 安装
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, icoResID));
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		// duplicate=false asks the launcher not to add a second copy of this shortcut.
		intent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);// 不允许重复创建
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);// shortcutIntent
																		// 快捷方式的具体方法，比如拨打电话跳转到拨号界面或拨打电话功能等
		context.sendBroadcast(intent);

	}

	/**
	 * 
	 * @param context
	 *            上下文
	 * @param shortcutIntent
	 *            快捷方式对应的Intent
	 * @param icoResID
	 *            图标
	 * @param appName
	 *            程序名称
	 */
	public static void delShortCut(Context context, Intent shortcutIntent, int icoResID, String appName) {

		Intent intent = new Intent(ACTION_UNINSTALL_SHORTCUT);// 卸载
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, icoResID));
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		intent.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);// 不允许重复创建
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);// shortcutIntent
																		// 快捷方式的具体方法，比如拨打电话跳转到拨号界面或拨打电话功能等

		context.sendBroadcast(intent);
	}

	static boolean isShortcutExists(Context context) {
		Uri uri = Uri.parse(LAUNCHER_URI);
		ContentResolver cr = context.getContentResolver();
		String[] projection = { "intent" };

		Cursor c = null;

		try {
			// Selects favorites rows whose intent column contains this package name anywhere, so
			// any shortcut that points into the app counts, not only the one made by
			// createShortCut.
			c = cr.query(uri, projection, "intent like '%" + context.getPackageName() + "%'", null, null);

			// A null cursor falls through to return false. The finally block closes the cursor on
			// every path, including the early returns.
			if (c != null) {
				if (c.moveToFirst()) {
					return true;
				} else {
					return false;
				}
			}
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	public static final String SHORTCUT = "shortcut";
	public static final String IS_SHORT_CUT_CREATED = "is_short_cut_created";

	public static void setShortcut(Context ctx, boolean isCreated) {
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously, so isShortcutCreated sees the
		// new value as soon as this returns.
		SharedPreferences sp = ctx.getSharedPreferences(SHORTCUT, 0);
		sp.edit().putBoolean(IS_SHORT_CUT_CREATED, isCreated).commit();
	}

	public static boolean isShortcutCreated(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(SHORTCUT, 0);
		return sp.getBoolean(IS_SHORT_CUT_CREATED, false);
	}

}
