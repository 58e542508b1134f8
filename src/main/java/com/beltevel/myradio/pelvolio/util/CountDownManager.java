/*
 * Keeps one countdown for the whole process that callers start with a number of seconds and poll
 * through getRemainingSeconds, while registered listeners hear when it starts and when it runs
 * out. Every start first calls reset, which cancels any running timer before a new one is made.
 * The timer's finish callback also resets the state before it notifies listeners, so they read
 * zero.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class CountDownManager {
	private static CountDownManager instance = null;
	private final Context context;
	private CountDownTimer timer = null;	
	private long remainingSeconds = 0;
	private long totalSeconds = 0;
	private List<Listener> listeners = new ArrayList<Listener>();

	private CountDownManager(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept, and later calls return that same instance whatever
	 * context they pass.
	 */
	public static CountDownManager getInstance(Context context) {
		if (CountDownManager.instance == null) {
			synchronized (CountDownManager.class) {
				CountDownManager.instance = new CountDownManager(context);
			}
		}
		return CountDownManager.instance;
	}

	public void start(int seconds) {
		reset();
		// start(60) sets total to 61 and remaining to 60, then runs a 60000 ms timer that ticks
		// every 1000 ms.
		this.totalSeconds = seconds+1;
		this.remainingSeconds = seconds;
		this.timer = new CountDownTimer(seconds * 1000, 1000) {

			@Override
			public void onTick(long timeRemaining) {
				// Integer division drops partial seconds, so 59400 ms left reads as 59.
				remainingSeconds = timeRemaining / 1000;
			}

			@Override
			public void onFinish() {
				reset();
				for (Listener l : listeners) {
					l.onFinish();
				}
			}

		};
		this.timer.start();
		for (Listener l : listeners) {
			l.onStart();
		}
	}

	public void addListener(Listener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	public void removeListener(Listener listener) {
		this.listeners.remove(listener);
	}

	public void reset() {
		this.remainingSeconds = 0;
		this.totalSeconds = 0;
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
	}

	public long getRemainingSeconds() {
		return remainingSeconds;
	}

	public long getTotalSeconds() {
		return totalSeconds;
	}

	public interface Listener {
		void onStart();
		void onFinish();
	}
}
