/*
 * Stores small app-wide flags, counters, timestamps and version strings in one private
 * SharedPreferences file, with a static getter and setter for each key. Each call opens the same
 * "pelvolio" file through the given Context, so getters and setters share state only through that
 * file. Setters write with commit(), which writes to disk before returning, so a getter called
 * afterwards sees the new value. A getter returns a fixed default when its key was never written:
 * false, 0, 1, -1 or an empty string, depending on the key.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

	/**
	 * Every accessor uses this one file name; changing it would make every stored value read back
	 * as its default.
	 */
	private static final String PREFS_FILENAME = "pelvolio";

	/**
	 * 是否已引导用户
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isUserGuided(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Reads false until setUserGuided has run once; nothing in this class sets the flag back
		// to false.
		return sp.getBoolean("user_guided", false);
	}

	/**
	 * 设置为已引导用户
	 * 
	 * @param context
	 */
	public static void setUserGuided(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// commit() blocks the calling thread until the write finishes, unlike apply(), so calling
		// this on the UI thread costs a disk write.
		sp.edit().putBoolean("user_guided", true).commit();
	}

	/**
	 * 获取操作索引
	 * 
	 * @param context
	 * @return
	 */
	public static long getActionIndex(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// The default is 1, not 0, so a fresh install reads index 1. Only values stored under
		// exactly this key name, including its "_3.1" suffix, are returned.
		return sp.getLong("action_index_3.1", 1);
	}

	/**
	 * 设置操作索引
	 * 
	 * @param context
	 * @param actionIndex
	 */
	public static void setActionIndex(Context context, long actionIndex) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong("action_index_3.1", actionIndex).commit();
	}
	
	/**
	 * 获取老版本号
	 * @param context
	 * @return
	 */
	public static String getOldVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// An empty string means no old version has been stored yet.
		return sp.getString("old_version", "");
	}
	
	/**
	 * 设置老版本号
	 * @param context
	 * @param oldVersion
	 */
	public static void setOldVersion(Context context, String oldVersion) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Overwrites any earlier value; no history of versions is kept.
		sp.edit().putString("old_version", oldVersion).commit();
	}
	
	/**
	 * 获取Install Or Update状态
	 * @param context
	 * @return
	 */
	public static String getInstallOrUpdateStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// The status is a free-form string: this class neither checks it nor limits it to fixed
		// values, and returns "" when none is stored.
		return sp.getString("install_or_update_status", "");
	}
	
	/**
	 * 设置Install Or Update状态
	 * @param context
	 * @param installOrUpdateStatus
	 */
	public static void setInstallOrUpdateStatus(Context context, String installOrUpdateStatus) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString("install_or_update_status", installOrUpdateStatus).commit();
	}
	
	/**
	 * 获取当前版本号
	 * @param context
	 * @return
	 */
	public static String getCurrentVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Like the other version getters, this returns "" until setCurrentVersion has stored a
		// value.
		return sp.getString("current_version", "");
	}
	
	/**
	 * 设置当前版本号
	 * @param context
	 * @param current
	 */
	public static void setCurrentVersion(Context context, String current) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString("current_version", current).commit();
	}
	
	/**
	 * 获取已上报的版本号
	 * @param context
	 * @return
	 */
	public static String getReportedVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Comparing this value with the current version is left to the caller; an empty string
		// means nothing has been stored.
		return sp.getString("reported_version", "");
	}
	
	/**
	 * 设置已上报的版本号
	 * @param context
	 * @param reported
	 */
	public static void setReportedVersion(Context context, String reported) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putString("reported_version", reported).commit();
	}
	/**
	 * 新版本APK的下载ID
	 */
	private static final String KEY_DOWNLOAD_ID_OF_APK = "KEY_DOWNLOAD_ID_OF_APK";

	/**
	 * 获取新版本APK的下载ID
	 * @param context
	 * @return
	 */
	public static long getDownloadIdOfApk(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// The -1 default marks that no download id has been stored.
		return sp.getLong(KEY_DOWNLOAD_ID_OF_APK, -1);
	}
	
	/**
	 * 设置新版本APK的下载ID
	 * @param context
	 * @param downloadId
	 */
	public static void setDownloadIdOfApk(Context context, long downloadId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_DOWNLOAD_ID_OF_APK, downloadId).commit();
	}
	
	/**
     * RedPoint点击时间
     */
    public static final String KEY_RED_POINT_CLICKED_TIME = "KEY_RED_POINT_CLICKED_TIME";
    
    /**
     * 获取RedPoint点击时间
     * @param context
     * @return
     */
    public static long getRedPointClickedTime(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// A value of 0 means no click time has been stored yet.
		return sp.getLong(KEY_RED_POINT_CLICKED_TIME, 0);
    }
    
    /**
     * 设置RedPoint点击时间
     * @param context
     * @param time
     */
    public static void setRedPointClickedTime(Context context, long time) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_RED_POINT_CLICKED_TIME, time).commit();
    }

    /**
     * 记录启动次数
     */
    public static final String KEY_START_COUNT = "KEY_START_COUNT";
    
    /**
     * 获取启动次数
     * @param context
     * @return
     */
    public static long getStartCount(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Returns 0 on first use. Getter and setter are separate calls, so incrementing is a
		// read-modify-write done by the caller and is not atomic across threads.
		return sp.getLong(KEY_START_COUNT, 0);
    }
    
    /**
     * 设置启动次数
     * @param context
     * @param startCount
     */
    public static void setStartCount(Context context, long startCount) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_START_COUNT, startCount).commit();
    }
    
    /**
     * 最后一次提示收藏节目单的时间
     */
    public static final String KEY_LIKE_SHARE_TIME = "KEY_LIKE_SHARE_TIME";
    
    /**
     * 获取最后一次提示收藏节目单的时间
     * @param context
     * @return
     */
    public static long getLikeShareTime(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		return sp.getLong(KEY_LIKE_SHARE_TIME, 0);
    }
    
    /**
     * 设置最后一次提示收藏节目单的时间
     * @param context
     * @param time
     */
    public static void setLikeShareTime(Context context, long time) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_LIKE_SHARE_TIME, time).commit();
    }
    
    /**
     * 历史提示收藏节目单次数
     */
    public static final String KEY_LIKE_HAS_SHARED_COUNT = "KEY_LIKE_HAS_SHARED_COUNT";
    
    /**
     * 获取历史提示收藏节目单次数
     * @param context
     * @return
     */
    public static int getLikeHasSharedCount(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// This key is stored with putInt and read with getInt. Reading it with getLong would throw
		// a ClassCastException, because SharedPreferences checks the stored type.
		return sp.getInt(KEY_LIKE_HAS_SHARED_COUNT, 0);
    }
    
    /**
     * 设置历史提示收藏节目单次数
     * @param context
     * @param count
     */
    public static void setLikeHasSharedCount(Context context, int count) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_LIKE_HAS_SHARED_COUNT, count).commit();
    }
    
    
    /**
     * 最后一次提示节目话题的时间
     */
    public static final String KEY_PLAYER_TOPIC_TIME = "KEY_PLAYER_TOPIC_TIME";
    
    /**
     * 获取最后一次提示节目话题的时间
     * @param context
     * @return
     */
    public static long getPlayerTopicTime(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Read as a long with a 0 default. It must be written only through setPlayerTopicTime so
		// that the stored type stays long.
		return sp.getLong(KEY_PLAYER_TOPIC_TIME, 0);
    }
    
    /**
     * 设置最后一次提示节目话题的时间
     * @param context
     * @param time
     */
    public static void setPlayerTopicTime(Context context, long time) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_PLAYER_TOPIC_TIME, time).commit();
    }
    
    /**
     * 历史提示节目话题的次数
     */
    public static final String KEY_PLAYER_TOPIC_CLICK_COUNT = "KEY_PLAYER_TOPIC_CLICK_COUNT";
    
    /**
     * 获取历史提示节目话题的次数
     * @param context
     * @return
     */
    public static int getPlayerTopicClickCount(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Stored as an int, like the shared-count key above, so reads and writes must both use the
		// int accessors.
		return sp.getInt(KEY_PLAYER_TOPIC_CLICK_COUNT, 0);
    }
    
    /**
     * 设置历史提示节目话题的次数
     * @param context
     * @param count
     */
    public static void setPlayerTopicClickCount(Context context, int count) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		sp.edit().putInt(KEY_PLAYER_TOPIC_CLICK_COUNT, count).commit();
    }
    
    /**
     * 选择连接的AutoPackageName
     */
    private static final String KEY_SELECTED_AUTO_PACKAGE_NAME = "KEY_SELECTED_AUTO_PACKAGE_NAME";
    
    /**
     * 获取选择连接的AutoPackageName
     * @param context
     * @return
     */
    public static String getSelectedAutoPackageName(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE);
		// Returns an empty string when nothing has stored this key in the file.
		return sp.getString(KEY_SELECTED_AUTO_PACKAGE_NAME, "");
    }
    
}
