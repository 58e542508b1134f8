/*
 * Holds one process-wide countdown, reached through getInstance, which notifies registered
 * listeners when it starts and when it runs out. start replaces any running countdown by calling
 * reset first. The remaining and set values it exposes read 0 whenever no countdown is active.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * button's timer
 * 
 */
public class ShutDownTimer {
	private static final long INTERVAL = 1000L;

	public interface ShutDownTimerListener {
		void triggered();

		void expired();
	}
	
	private final Context mContext;

	private static ShutDownTimer sInstance = null;
	private CountDownTimer mTimer = null;
	private long mRemainingSeconds = 0;
	private long mSettingSeconds = 0;
	private List<ShutDownTimerListener> mListeners = new ArrayList<ShutDownTimerListener>();

	private ShutDownTimer(Context context) {
		mContext = context;		
	}

	public static ShutDownTimer getInstance(Context context) {
		if (sInstance == null) {
			synchronized (ShutDownTimer.class) {
				sInstance = new ShutDownTimer(context);
			}
		}

		return sInstance;
	}

	public void start(int seconds) {
		reset();

		// For start(60), mSettingSeconds becomes 61 while mRemainingSeconds starts at 60.
		mSettingSeconds = seconds + 1;
		mRemainingSeconds = seconds;

		mTimer = new CountDownTimer(seconds * 1000, INTERVAL) {

			public void onTick(long milliseconds) {
				// Whole seconds rounded down: a tick at 59500 ms stores 59.
				mRemainingSeconds = milliseconds / 1000;
			}

			public void onFinish() {
				// reset runs before expired, so listeners already see 0 from both getters.
				reset();

				for (ShutDownTimerListener listener : mListeners) {
					listener.expired();
				}
			}
		};
		mTimer.start();

		// triggered fires right after the countdown begins, on the calling thread.
		for (ShutDownTimerListener listener : mListeners) {
			listener.triggered();
		}
	}

	public void addTimerListener(ShutDownTimerListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeTimerListener(final ShutDownTimerListener listener) {
		mListeners.remove(listener);
	}

	public void reset() {
		mRemainingSeconds = 0;
		mSettingSeconds = 0;

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	public long getRemainingSeconds() {
		return mRemainingSeconds;
	}

	public long getSettingSeconds() {
		return mSettingSeconds;
	}
}
