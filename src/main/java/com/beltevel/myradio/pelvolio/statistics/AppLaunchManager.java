/*
 * Keeps one shared record of the app's launch state and sends launch events. Foreground and
 * background callbacks record timestamps, and a return after more than three hours in the
 * background counts as a new launch. reportAppLaunchEvent stamps the launch time, marks the app
 * launched, rebuilds the session id and sends a "100010" event through StatisticsManager. Every
 * EventBase built with a context copies that session id, so events carry the id of the latest
 * launch.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import com.beltevel.myradio.user.UserAccount;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppLaunchManager {
	private static final Logger logger = LoggerFactory.getLogger(AppLaunchManager.class);
	
	public static final int TYPE_LAUNCH = 1;		//准正常启动
	public static final int TYPE_PUSH = 2;			//推送启动
	public static final int TYPE_THREE_HOURS = 3;	//3小时启动
	
	/**
	 * 3 * 60 * 60 * 1000 = 10,800,000 ms, which fits in int arithmetic before it is widened to
	 * long.
	 */
	private static final long MAX_LAUNCH_APP_INTERVAL = 3 * 60 * 60 * 1000;
	
	private boolean mIsAppLaunched = false;
	
	/**
	 * All three times start at construction time, so a resume shortly after the first getInstance
	 * call does not pass the three-hour check.
	 */
	private long mAppLaunchTime = System.currentTimeMillis();
	private long mResumeToForegroundTime = System.currentTimeMillis();
	private long mMoveToBackgroundTime = System.currentTimeMillis();

	/**
	 * Stays "" until the first reportAppLaunchEvent, so events built before then carry an empty
	 * session id.
	 */
	private String mSessionId = "";
	
	private Context mContext;
	
	private static volatile AppLaunchManager sAppLaunchManager;
	
	/**
	 * Double-checked locking on a volatile field; only the context from the first call is kept,
	 * and later contexts are ignored.
	 */
	public static AppLaunchManager getInstance(Context context) {
		if (sAppLaunchManager == null) {
			synchronized (AppLaunchManager.class) {
				if (sAppLaunchManager == null) {
					sAppLaunchManager = new AppLaunchManager(context);
				}
			}
		}
		
		return sAppLaunchManager;
	}
	
	private AppLaunchManager(Context context) {
		mContext = context;
	}
	
	public void onAppResumeToForeground() {
		mResumeToForegroundTime = System.currentTimeMillis();
		
		// The comparison is strict: going to the background at t=0 and resuming at t=10,800,001 ms
		// reports TYPE_THREE_HOURS, while resuming at exactly 10,800,000 ms does not.
		if (mResumeToForegroundTime - mMoveToBackgroundTime > MAX_LAUNCH_APP_INTERVAL) {
			reportAppLaunchEvent(TYPE_THREE_HOURS);
		}
	}
	
	public void onAppMoveToBackground() {
		mMoveToBackgroundTime = System.currentTimeMillis();
	}
	
	public void checkToReportAppLaunchFromBackground() {
		
	}
	
	public String getSessionId() {
		return mSessionId;
	}
	
	private void generateSessionId() {
		mSessionId = UserAccount.getInstance(mContext).getUdid(mContext) + mAppLaunchTime;
	}
	
	public void reportAppLaunchEvent(int type) {
		logger.info("---------------> reportAppLaunchEvent.");
		// The launch time must be set before generateSessionId, because the id is the udid
		// followed by this value.
		mAppLaunchTime = System.currentTimeMillis();
		
		mIsAppLaunched = true;
		
		generateSessionId();
		
		// The event is built after the session id is regenerated, so its EventBase constructor
		// copies the new id and not the previous one.
		PlaybackEvent event = new PlaybackEvent(mContext);
		event.setEventCode("100010");
		event.setEventType(type + "");
		StatisticsManager.getInstance(mContext).sendIfValid(event);
	}
	
	public boolean isAppLaunched() {
		return mIsAppLaunched;
	}
	
}
