/*
 * Stores and reads small app flags, counters, timestamps, version strings and user-entered radio
 * text as typed key-value pairs. Every static method reopens the same preferences file through the
 * Context it is given. Reads never write, and each write is a single-key edit committed before the
 * method returns, so a getter called afterwards sees the new value. Apart from the preferences
 * themselves, the only shared state is one static listener, and it is told about title changes
 * only. Callers pair each save method with its getter and must keep the value type of a key the
 * same on both sides.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All settings live in one private preferences file named "pelvolio". Each getter supplies its own
 * default, so a key that was never written reads as false, 0, -1, 1 or an empty string, as noted
 * below.
 */
public class DataUtil {

    /**
     * Name of the preferences file that every method opens; renaming it would leave all previously
     * stored values behind in the old file.
     */
    private static final String KEY_PELVOLIO = "pelvolio";

    private static final String KEY_USER_GUIDED = "user_guided";
    private static final String KEY_HIDE_QUICK_SELECT_FRAGMENT = "hide_quick_select_fragment";
    /**
     * The stored key is this exact literal, suffix included, so changing the text makes
     * getActionIndex fall back to its default of 1 for data saved under the old key.
     */
    private static final String KEY_ACTION_INDEX = "action_index_3.1";
    private static final String KEY_INSTALL_OR_UPDATE_STATUS = "install_or_update_status";
    private static final String KEY_OLD_VERSION = "old_version";
    private static final String KEY_CURRENT_VERSION = "current_version";
    private static final String KEY_REPORTED_VERSION = "reported_version";
    /**
     * Used as a prefix rather than a full key: a sub-key such as "home" is appended to form
     * "KEY_LOADED_BEFOREhome", which gives one independent flag per sub-key.
     */
    private static final String KEY_LOADED_BEFORE = "KEY_LOADED_BEFORE";
    private static final String KEY_DOWNLOAD_ID_OF_APK = "KEY_DOWNLOAD_ID_OF_APK";
    private static final String KEY_MY_RADIO_TITLE = "KEY_MY_RADIO_TITLE";
    private static final String KEY_MY_RADIO_DES = "KEY_MY_RADIO_DES";
    private static final String KEY_GUID_PLAYED = "KEY_GUID_PLAYED";
    private static final String KEY_RED_POINT_CLICKED_TIME = "KEY_RED_POINT_CLICKED_TIME";
    private static final String KEY_START_COUNT = "KEY_START_COUNT";
    private static final String KEY_LIKE_SHARE_TIME = "KEY_LIKE_SHARE_TIME";
    /**
     * Read and written as an int, while the neighbouring time keys are longs. SharedPreferences
     * throws ClassCastException when a key is read with a different type than it was stored with,
     * so each key's getter and setter must keep the same type.
     */
    private static final String KEY_LIKE_HAS_SHARED_COUNT = "KEY_LIKE_HAS_SHARED_COUNT";
    private static final String KEY_AUTO_PLUGIN_DATA_LIST = "KEY_AUTO_PLUGIN_DATA_LIST";
    private static final String KEY_SELECTED_AUTO_PACKAGE_NAME = "KEY_SELECTED_AUTO_PACKAGE_NAME";
    private static final String KEY_START_AUTO_ON_LAUNCH = "KEY_START_AUTO_ON_LAUNCH";
    private static final String KEY_PLAYER_TOPIC_TIME = "KEY_PLAYER_TOPIC_TIME";
    private static final String KEY_PLAYER_TOPIC_CLICK_COUNT = "KEY_PLAYER_TOPIC_CLICK_COUNT";

    /**
     * A single static slot: setting a listener replaces the previous one, and the static reference
     * keeps the listener object reachable until it is replaced or cleared with null.
     */
    private static OnMyRadioInfoChangedListener mOnMyRadioInfoChangedListener;

    public static boolean isUserGuided(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Stays false until saveUserGuided runs. No method here writes false to this key, so once
        // set the flag stays set for as long as the stored data exists.
        return sp.getBoolean(KEY_USER_GUIDED, false);
    }

    public static void saveUserGuided(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // commit() writes to disk synchronously on the calling thread and returns a success flag,
        // which none of these methods check; every setter in the class follows this pattern.
        sp.edit().putBoolean(KEY_USER_GUIDED, true).commit();
    }

    public static boolean isHideQuickSelectFragment(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_HIDE_QUICK_SELECT_FRAGMENT, false);
    }

    public static void hideQuickSelectFragment(Context context, boolean isHide) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Unlike saveUserGuided, this accepts either value, so the hide flag can be turned back
        // off.
        sp.edit().putBoolean(KEY_HIDE_QUICK_SELECT_FRAGMENT, isHide).commit();
    }

    public static long getActionIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // A key that has never been saved reads as 1, not 0, so a first run starts at index 1.
        return sp.getLong(KEY_ACTION_INDEX, 1);
    }

    public static void saveActionIndex(Context context, long index) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_ACTION_INDEX, index).commit();
    }

    public static String getOldVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Returns an empty string rather than null when the key is unset, and so does every string
        // getter in this class, so callers can compare or concatenate without a null check.
        return sp.getString(KEY_OLD_VERSION, "");
    }

    public static void saveOldVersion(Context context, String oldVersion) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Saving null removes the key, which then reads back as "" like a key that was never
        // written.
        sp.edit().putString(KEY_OLD_VERSION, oldVersion).commit();
    }

    public static String getInstallOrUpdateStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getString(KEY_INSTALL_OR_UPDATE_STATUS, "");
    }

    public static void saveInstallOrUpdateStatus(Context context, String installOrUpdateStatus) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_INSTALL_OR_UPDATE_STATUS, installOrUpdateStatus).commit();
    }

    public static String getCurrentVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getString(KEY_CURRENT_VERSION, "");
    }

    public static void saveCurrentVersion(Context context, String oldVersion) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_CURRENT_VERSION, oldVersion).commit();
    }

    public static String getReportedVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getString(KEY_REPORTED_VERSION, "");
    }

    public static void saveReportedVersion(Context context, String oldVersion) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_REPORTED_VERSION, oldVersion).commit();
    }

    public static Boolean getLoadedBefore(Context context, String subKey) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // The result is a boxed Boolean built from a primitive read, so it is never null despite
        // the wrapper type.
        return sp.getBoolean(KEY_LOADED_BEFORE + subKey, false);
    }

    public static void saveLoadedBefore(Context context, String subKey) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Only marks a sub-key as loaded; no method here clears it, so each sub-key changes once
        // from false to true.
        sp.edit().putBoolean(KEY_LOADED_BEFORE + subKey, true).commit();
    }

    public static long getDownloadIdOfApk(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // -1 is returned when no download id has been stored.
        return sp.getLong(KEY_DOWNLOAD_ID_OF_APK, -1);
    }

    public static void setDownloadIdOfApk(Context context, long id) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_DOWNLOAD_ID_OF_APK, id).commit();
    }

    public static String getMyRaidoTitle(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getString(KEY_MY_RADIO_TITLE, "");
    }

    public static void saveMyRadioTitle(Context context, String title) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_MY_RADIO_TITLE, title).commit();
        // The listener is called only after the new title has been committed, so a listener that
        // calls getMyRaidoTitle sees the new value. It runs synchronously on the thread that saved
        // the title.
        if (mOnMyRadioInfoChangedListener != null) mOnMyRadioInfoChangedListener.onMyRadioInfoChanged();
    }

    public static String getMyRaidoDes(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getString(KEY_MY_RADIO_DES, "");
    }

    public static void saveMyRadioDes(Context context, String oldVersion) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Saving the description does not notify the listener, so code that relies only on the
        // listener will not learn of description changes.
        sp.edit().putString(KEY_MY_RADIO_DES, oldVersion).commit();
    }

    public static boolean isGuidPlayed(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getBoolean(KEY_GUID_PLAYED, false);
    }

    public static void saveGuidInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Sets the flag to true and never back; together with isGuidPlayed it acts as a one-time
        // marker.
        sp.edit().putBoolean(KEY_GUID_PLAYED, true).commit();
    }

    public static void setOnMyRadioInfoChangedListener(
            OnMyRadioInfoChangedListener onMyRadioInfoChangedListener) {
        // Passing null turns notification off, because saveMyRadioTitle checks for null before
        // calling.
        mOnMyRadioInfoChangedListener = onMyRadioInfoChangedListener;
    }

    public interface OnMyRadioInfoChangedListener {
        public void onMyRadioInfoChanged();
    }

    public static long getRedPointClickedTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // 0L when never saved, which is lower than any positive time a caller later stores.
        return sp.getLong(KEY_RED_POINT_CLICKED_TIME, 0L);
    }

    public static void saveRedPointClickedTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_RED_POINT_CLICKED_TIME, time).commit();
    }

    public static long getStartCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Only reads the count; incrementing is left to the caller, which reads, adds one and
        // saves (for example, reading 4 and saving 5). Nothing here makes that read and save
        // happen as one step.
        return sp.getLong(KEY_START_COUNT, 0);
    }

    public static void saveStartCount(Context context, long startCount) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_START_COUNT, startCount).commit();
    }

    public static long getLikeShareTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getLong(KEY_LIKE_SHARE_TIME, 0);
    }

    public static void saveLikeShareTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_LIKE_SHARE_TIME, time).commit();
    }

    public static int getLikeHasSharedCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // 0 when never saved. This key must stay an int on both the read and the write side.
        return sp.getInt(KEY_LIKE_HAS_SHARED_COUNT, 0);
    }

    public static void saveLikeHasSharedCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_LIKE_HAS_SHARED_COUNT, count).commit();
    }

    public static long getPlayerTopicTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getLong(KEY_PLAYER_TOPIC_TIME, 0);
    }

    public static void savePlayerTopicTime(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putLong(KEY_PLAYER_TOPIC_TIME, time).commit();
    }

    public static int getPlayerTopicClickCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // Stored as an int, like the shared count, while the matching topic time is a long.
        return sp.getInt(KEY_PLAYER_TOPIC_CLICK_COUNT, 0);
    }

    public static void savePlayerTopicClickCount(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putInt(KEY_PLAYER_TOPIC_CLICK_COUNT, count).commit();
    }

    public static void saveAutoPluginDataList(Context context, String data) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // The string is stored verbatim. Whatever format the caller uses to serialise the list, it
        // must parse again after calling getAutoPluginDataList.
        sp.edit().putString(KEY_AUTO_PLUGIN_DATA_LIST, data).commit();
    }

    public static String getAutoPluginDataList(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        return sp.getString(KEY_AUTO_PLUGIN_DATA_LIST, "");
    }

    public static void saveSelectedAutoPackageName(Context context, String packageName) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_SELECTED_AUTO_PACKAGE_NAME, packageName).commit();
    }

    public static String getSelectedAutoPackageName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // "" means no package has been selected yet.
        return sp.getString(KEY_SELECTED_AUTO_PACKAGE_NAME, "");
    }

    public static boolean isStartAutoOnLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        // false until saveStartAutoOnLaunch stores true.
        return sp.getBoolean(KEY_START_AUTO_ON_LAUNCH, false);
    }

    public static void saveStartAutoOnLaunch(Context context, boolean enable) {
        SharedPreferences sp = context.getSharedPreferences(KEY_PELVOLIO, Context.MODE_PRIVATE);
        sp.edit().putBoolean(KEY_START_AUTO_ON_LAUNCH, enable).commit();
    }
}
