/*
 * Keeps a process-wide list of activities so they can all be finished at once. Activities join
 * with addActivity and leave with removeActivity, and closeApp calls finish on each one still
 * listed.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity窗口管理类
 */
public class KaolaActivityManager {

	private static final Logger logger = LoggerFactory.getLogger(KaolaActivityManager.class);

	private List<Activity> mActivityList;

	/**
	 * Holder class: the shared instance is built the first time getInstance reads it, with no
	 * explicit locking.
	 */
	private static class KaolaActivityManagerFactory {
		private static KaolaActivityManager instance = new KaolaActivityManager();
	}

	public static KaolaActivityManager getInstance() {
		return KaolaActivityManagerFactory.instance;
	}

	public KaolaActivityManager() {
		mActivityList = new LinkedList<Activity>();
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	public void closeApp() {
		for (Activity a : mActivityList) {
			// Null entries are skipped, and a failing finish is only logged so the remaining
			// activities still get closed.
			if (a != null) {
				try {
					a.finish();
				} catch (Exception e) {
					logger.error("Close app error： {}", e);
				}
			}
		}
	}

}
