/*
 * Keeps a process-wide, in-memory cache of like state per audio id and follow state per radio id,
 * and passes follow changes on to registered RadioState listeners. The has*State methods tell
 * whether any value was ever recorded, while the is* methods answer false both for unknown ids and
 * for a recorded false. Every setter ignores a null or empty id, and every query answers false for
 * one. notifyFollowChanged only calls listeners and never writes followedMap, so setFollowed has
 * to be called separately to record the value.
 */
package com.beltevel.myradio.pelvolio.home;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LikeFollowManager {
	private static volatile LikeFollowManager instance;
	private static final Logger LOGGER = LoggerFactory.getLogger(LikeFollowManager.class);
	private Map<String, Boolean> likedMap = new HashMap<String, Boolean>();
	private Map<String, Boolean> followedMap = new HashMap<String, Boolean>();

	private List<RadioState> followListeners = new ArrayList<RadioState>();

	private LikeFollowManager() {
	}

	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to threads
	 * that skip the synchronized block.
	 */
	public static LikeFollowManager getInstance() {
		if (instance == null) {
			synchronized (LikeFollowManager.class) {
				if (instance == null) {
					instance = new LikeFollowManager();
				}
			}
		}
		return instance;
	}

	public boolean hasLikeState(String audioId) {
		return TextUtils.isEmpty(audioId) ? false : likedMap.containsKey(audioId);
	}

	public boolean isLiked(String audioId) {
		// Boolean.TRUE.equals treats a missing key, which gives null, as false without unboxing
		// it.
		return TextUtils.isEmpty(audioId) ? false : Boolean.TRUE.equals(likedMap.get(audioId));
	}

	public void setLiked(String audioId, boolean liked) {
		if (!TextUtils.isEmpty(audioId)) {
			likedMap.put(audioId, liked);
		}
	}

	public boolean hasFollowState(String radioId) {
		return TextUtils.isEmpty(radioId) ? false : followedMap.containsKey(radioId);
	}

	public boolean isFollowed(String radioId) {
		return TextUtils.isEmpty(radioId) ? false : Boolean.TRUE.equals(followedMap.get(radioId));
	}

	public void setFollowed(String radioId, boolean followed) {
		if (!TextUtils.isEmpty(radioId)) {
			followedMap.put(radioId, followed);
		}
	}

	public void addFollowListener(RadioState onRadioFollowChangedListener) {
		if (onRadioFollowChangedListener != null) {
			followListeners.add(onRadioFollowChangedListener);
		}
	}

	public void removeFollowListener(RadioState onRadioFollowChangedListener) {
		if (onRadioFollowChangedListener != null) {
			followListeners.remove(onRadioFollowChangedListener);
		}
	}

	/**
	 * Matches are collected first and removed after the loop, because removing inside the for-each
	 * would throw ConcurrentModificationException. Listeners with a null or empty tag are never
	 * removed here.
	 */
	public void removeFollowListenersByTag(String tag) {
		if (!TextUtils.isEmpty(tag)) {
			List<RadioState> listenersToRemove = new ArrayList<RadioState>();
			for (RadioState onRadioFollowChangedListener : followListeners) {
				if (onRadioFollowChangedListener == null || TextUtils.isEmpty(onRadioFollowChangedListener.getTag())) {
					continue;
				}
				if (onRadioFollowChangedListener.getTag().equals(tag)) {
					listenersToRemove.add(onRadioFollowChangedListener);
				}
			}
			followListeners.removeAll(listenersToRemove);
		}
	}

	/**
	 * Listeners run in registration order on the caller's thread. A listener must not add or
	 * remove follow listeners from inside setRadioFollowed, or the for-each loop throws
	 * ConcurrentModificationException.
	 */
	public void notifyFollowChanged(String radioId, boolean followed) {
		LOGGER.info("listener size " + followListeners.size());
		for (RadioState onRadioFollowChangedListener : followListeners) {
			onRadioFollowChangedListener.setRadioFollowed(radioId, followed);
		}
	}
}
