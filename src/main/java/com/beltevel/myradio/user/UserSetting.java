/*
 * Stores user account state in the default SharedPreferences and tells a registered listener about
 * some changes. Writes use apply(), so later reads see values at once while the disk write happens
 * in the background. The login, user info and binding setters call their listener after writing;
 * uid, type, guest id, install id and follow state change without notification. Listeners live in
 * static fields, one per kind, and each registration replaces the previous one.
 */
package com.beltevel.myradio.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class UserSetting {
	
	public static enum AccountBindingType {
		TYPE_MOBILE, TYPE_WEIBO, TYPE_WEIXIN, TYPE_QQ
	}
	
	public static interface OnUserLoginChangedListener {
		void onLoginChanged(boolean login);
	}
	
	public static interface OnUserInfoChangedListener {
		void onUserInfoChanged();
	}

	public static interface OnBindingChangedListener {
		void onBindingChanged();
	}
	
	/**
	 * Single static slots; a new listener replaces the old one and null clears it.
	 */
	private static OnUserLoginChangedListener loginListener;
	private static OnUserInfoChangedListener userInfoListener;
	private static OnBindingChangedListener bindingListener;
	
	/**
	 * 设置对应的账号绑定
	 * @param context
	 * @param type
	 * @param bind true:已绑定，false：未绑定
	 */
	public static void setAccountBinding(Context context, AccountBindingType type, boolean bind) {
		// A null type returns without writing or notifying.
		if (type == null) {
			return;
		}
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = preference.edit();
		// The key is "binding_" plus the enum name, e.g. "binding_TYPE_QQ".
		e.putBoolean("binding_" + type.toString(), bind);
		e.apply();
		// Fires on every call, even when the value did not change.
		if (bindingListener != null) {
			bindingListener.onBindingChanged();
		}
	}
	
	public static void saveUser(Context context, String uid, String userType) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = preference.edit();
		// A null or empty uid is stored as "", a null or empty type as "0", so readers never get
		// null from these keys through this method.
		if (uid == null || TextUtils.isEmpty(uid)) {
			e.putString("uid", "");
		} else {
			e.putString("uid", uid);
		}
		if (userType == null || TextUtils.isEmpty(userType)) {
			e.putString("userType", "0");
		} else {
			e.putString("userType", userType);
		}
		e.apply();
	}
	
	/**
	 * 判断用户是否已登录
	 * @param context
	 * @return true 已登录， false未登录
	 */
	public static boolean isLoggedIn(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to false when the flag was never written.
		return preference.getBoolean("user_login_flag", false);
	}
	
	public static void setLoggedIn(Context context, boolean login) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = preference.edit();
		e.putBoolean("user_login_flag", login);
		e.apply();
		// The listener gets the new value after the write is applied in memory.
		if (loginListener != null) {
			loginListener.onLoginChanged(login);
		}
	}
	
	public static String getUid(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns "" when no uid is stored.
		return preference.getString("uid", "");
	}
	
	/**
	 * The caller supplies the fallback; UserManager passes "0".
	 */
	public static String getUserType(Context context, String defaultType) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		return preference.getString("userType", defaultType);
	}

	public static String getGuestId(Context context) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to "", which UserManager treats as invalid and replaces with a generated id.
		String s = preference.getString("guestIdKey", "");
		return s;
	}
	
	public static void setGuestId(Context context, String udid) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = preference.edit();
		e.putString("guestIdKey", udid);
		e.apply();
	}
	
	/**
	 * 判断已登录的用户是否已关注新浪微博账号
	 * @param context
	 * @return
	 */
	public static boolean isFollowSina(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("follow_sina", false);
	}

	/**
	 * 设置已登录的用户是否已关注新浪微博账号
	 * @param isFollow
	 */
	public static void setFollowSina(Context context, boolean isFollow) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("follow_sina", isFollow).apply();
	}
	
	/**
	 * 设置用户头像Url
	 * @param context
	 * @param url
	 */
	public static void setUserPhotoUrl(Context context, String url) {
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
		Editor e = preference.edit();
		// A null url reads back as null from getUserPhotoUrl.
		e.putString("user_photo_url", url);
		e.apply();
		
		if (userInfoListener != null) {
			userInfoListener.onUserInfoChanged();
		}
	}
	
	/**
	 * 获取用户头像Url
	 * @param context
	 * @return
	 */
	public static String getUserPhotoUrl(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("user_photo_url", null);
	}
	
	/**
	 * 保存用户名
	 * @param context
	 * @param name
	 */
	public static void setUserName(Context context, String name) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString("user_name", name).apply();
		
		// Notifies the same user-info listener as the photo setter.
		if (userInfoListener != null) {
			userInfoListener.onUserInfoChanged();
		}
	}
	
	/**
	 * 获取用户名
	 * @param context
	 * @return
	 */
	public static String getUserName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("user_name", null);
	}
	
	/**
	 * 保存Install Id
	 * @param context
	 * @param name
	 */
	public static void setAppInstallId(Context context, String name) {
		// No listener is notified when the install id changes.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
		.putString("app_install_id", name).apply();
	}
	
	/**
	 * 获取Install Id
	 * @param context
	 * @return
	 */
	public static String getAppInstallId(Context context) {
		// Defaults to null, which UserManager treats as no install id.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("app_install_id", null);
	}

	/**
	 * The listener is called from setLoggedIn, which UserManager uses on login and in
	 * clearUserData.
	 */
	public static void setOnUserLoginChangedListener(OnUserLoginChangedListener listener) {
		loginListener = listener;
	}
	
	public static void setOnUserInfoChangedListener(OnUserInfoChangedListener listener) {
		userInfoListener = listener;
	}
	
	public static void setOnBindingChangedListener(OnBindingChangedListener listener) {
		bindingListener = listener;
	}
}
