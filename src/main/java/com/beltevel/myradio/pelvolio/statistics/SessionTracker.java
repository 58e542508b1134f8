/*
 * Tracks app sessions and reports launches. An onResume more than three hours after the last
 * onPause starts a new session. reportLaunch can also be called directly, and each call forms a
 * new session id and sends a launch event with code 100010. The launched flag is set on the first
 * launch report and never cleared.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import com.beltevel.myradio.user.UserManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionTracker {
	private static final Logger logger = LoggerFactory.getLogger(SessionTracker.class);
	private static volatile SessionTracker instance = null;
	private Context context;
	private boolean launched = false;
	private long launchTime = System.currentTimeMillis();
	private long resumeTime = System.currentTimeMillis();
	private long pauseTime = System.currentTimeMillis();
	private String sessionId = "";

	public static SessionTracker getInstance(Context context) {
		if (instance == null) {
			synchronized (SessionTracker.class) {
				if (instance == null) {
					instance = new SessionTracker(context);
				}
			}
		}
		return instance;
	}

	private SessionTracker(Context context) {
		this.context = context;
	}

	public void onResume() {

		resumeTime = System.currentTimeMillis();

		if (resumeTime - pauseTime > 10800000L) { // 3h
			reportLaunch(3);
		}
	}

	public void onPause() {
		pauseTime = System.currentTimeMillis();
	}

	public String getSessionId() {
		return sessionId;
	}

	private void refreshSessionId() {
		// Concatenates without a separator: guest id g7 and launch time 5000 give g75000.
		sessionId = UserManager.getInstance(context).getGuestId(context) + launchTime;
	}

	public void reportLaunch(int startupType) { // startupType, 1：正常启动（如单击桌面图标启动）；2：推送启动；3：session覆盖启动
		logger.info("---------------> reportAppLaunchEvent.");
		launchTime = System.currentTimeMillis();
		launched = true;
		// The session id must be refreshed before the event is built, because the CommonEvent
		// constructor reads it from this tracker.
		refreshSessionId();

		PlaybackEvent event = new PlaybackEvent(context);
		event.setEventCode("100010");
		event.setEventType(startupType + "");
		StatisticsManager.getInstance(context).sendIfValid(event);
	}

	public boolean isLaunched() {
		return launched;
	}
}
