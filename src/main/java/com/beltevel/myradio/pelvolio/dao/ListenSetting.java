/*
 * Keeps a few playback and push toggles as booleans in the default shared preferences, each read
 * with its own default when never set. The setters commit synchronously and then notify the single
 * static listener, if one is set, so another component can react to the change; setPushStatus is
 * the one setter that does not notify. Registering a listener replaces the previous one.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ListenSetting {

	
	private static final String KEY_3G_LISTEN = "network_3g_listen";
	/**
	 * Defaults apply only while a key is absent; 3G listening, 3G offline, auto-play and the
	 * auto-play-set flag all start off.
	 */
	private static boolean default3gListenStatus = false;

	
	private static final String KEY_3G_OFFLINE = "network_3g_offline";
	private static boolean default3gOfflineStatus = false;
	
	private static final String KEY_AUTO_PLAY = "launch_auto_play";
	private static boolean defaultAutoPlayStatus = false;
	
	private static final String KEY_AUTO_PLAY_SETTED = "KEY_AUTO_PLAY_SETTED";
	private static boolean defaultAutoPlaySetted = false;
	
	private static final String KEY_PUSH = "KEY_PUSH";
	/**
	 * Push is the only setting that reads as on before it has ever been written.
	 */
	private static boolean defaultPushStatus = true;
	
	/**
	 * Held statically, so whatever registers it stays referenced until it is replaced or set to
	 * null.
	 */
	private static OnListenSettingChangedListener sOnListenSettingChangedListener;
	
	public interface OnListenSettingChangedListener {
		public void onStatusChanged();
	}
	
	public static boolean is3gListenOn(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_3G_LISTEN, default3gListenStatus);
	}

	public static void set3gListenerStatus(Context context, boolean isOn) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_3G_LISTEN, isOn);
		// commit writes before returning, so a listener that reads the setting back sees the new
		// value.
		editor.commit();
		if(sOnListenSettingChangedListener != null) {
			sOnListenSettingChangedListener.onStatusChanged();
		}
	}
	
	
	public static boolean is3gOfflineOn(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_3G_OFFLINE, default3gOfflineStatus);
	}

	public static void set3gOfflineStatus(Context context, boolean isOn) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_3G_OFFLINE, isOn);
		editor.commit();
		if(sOnListenSettingChangedListener != null) {
			sOnListenSettingChangedListener.onStatusChanged();
		}
	}
	
	
	public static boolean isAutoPlayOn(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_AUTO_PLAY, defaultAutoPlayStatus);
	}

	public static void setAutoPlayStatus(Context context, boolean isOn) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_AUTO_PLAY, isOn);
		editor.commit();
		if(sOnListenSettingChangedListener != null) {
			sOnListenSettingChangedListener.onStatusChanged();
		}
	}
	
	
	public static boolean isAutoPlaySetted(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_AUTO_PLAY_SETTED, defaultAutoPlaySetted);
	}

	public static void setAutoPlaySetted(Context context, boolean isOn) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_AUTO_PLAY_SETTED, isOn);
		editor.commit();
		if(sOnListenSettingChangedListener != null) {
			sOnListenSettingChangedListener.onStatusChanged();
		}
	}

	
	/**
	 * Replaces the single settings listener; passing null stops notifications.
	 */
	public static void setOnUserInfoChangedListener(OnListenSettingChangedListener onListenSettingChangedListener) {
		sOnListenSettingChangedListener = onListenSettingChangedListener;
	}
	
	public static boolean isPushOn(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.getBoolean(KEY_PUSH, defaultPushStatus);
	}

	/**
	 * Unlike the other setters, this one does not call the listener.
	 */
	public static void setPushStatus(Context context, boolean isOn) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(KEY_PUSH, isOn);
		editor.commit();
	}
}
