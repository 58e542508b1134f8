/*
 * Holds process-wide, in-memory maps of per-audio like states and per-radio follow states, plus a
 * list of listeners told about follow changes. Both maps store false as well as true, so
 * containsKey separates never fetched from known not liked or followed. Callers check the matching
 * is...Cached method before reading a value. Updating the cache with setRadioFollowed and
 * informing listeners with notifyRadioFollowChanged are separate calls.
 */
package com.beltevel.myradio.pelvolio.home;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用户数据缓存管理，主要缓存用户喜欢的声音、关注的电台信息等
 */
public class UserDataCacheManager {
    private static final Logger logger = LoggerFactory.getLogger(UserDataCacheManager.class);

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile UserDataCacheManager sUserDataCacheManager;

    private Map<String,Boolean> mAudioLikeCache = new HashMap<String,Boolean>();//用于缓存用户喜欢的声音，不管喜欢还是不喜欢都要记录下来，因为用户可以将喜欢的声音改成不喜欢状态，这样就可以区分声音是不是从来没有设置过，使得接口请求次数减少

    private Map<String,Boolean> mRadioFollowCache = new HashMap<String,Boolean>();//用于缓存用户关注的电台信息，不管关注还是不关注都要记录下来，这样就可以区分电台是不是从来没有设置过，使得接口请求次数减少

    private List<OnRadioFollowChangedListener> mOnRadioFollowChangedListeners = new ArrayList<OnRadioFollowChangedListener>();

    private UserDataCacheManager(){

    }

    public static UserDataCacheManager getInstance() {
        if (sUserDataCacheManager == null) {
            synchronized (UserDataCacheManager.class) {
                if (sUserDataCacheManager == null) {
                    sUserDataCacheManager = new UserDataCacheManager();
                }
            }
        }
        return sUserDataCacheManager;
    }

    /**
     * 是否缓存了声音的喜欢信息
     */
    public boolean isAudioLikeCached(String audioId) {
        return TextUtils.isEmpty(audioId) ? false: mAudioLikeCache.containsKey(audioId);
    }

    /**
     * 声音是否喜欢，通过isAudioLikeCached判断了有没有申请获取过是否喜欢才能依据isLiked作出结论
     */
    public boolean isAudioLiked(String audioId) {
        // Precondition: isAudioLikeCached(audioId) is true. For an unknown id, get returns null
        // and unboxing it to boolean throws NullPointerException. Null or empty ids return false.
        return TextUtils.isEmpty(audioId) ? false:mAudioLikeCache.get(audioId);
    }

    public void setAudioLiked(String audioId, boolean isLiked) {
        // Null or empty ids are ignored, so they never enter the cache and isAudioLikeCached
        // reports them as uncached.
        if (!TextUtils.isEmpty(audioId))
            mAudioLikeCache.put(audioId,isLiked);
    }

    /**
     * 是否缓存了电台的关注信息
     */
    public boolean isRadioFollowCached(String radioId) {
        return TextUtils.isEmpty(radioId) ? false: mRadioFollowCache.containsKey(radioId);
    }

    /**
     * 电台是否已经关注，通过isRadioFollowCached判断了有没有申请获取过该信息再依据isFollowed信息作出结论
     */
    public boolean isRadioFollowed(String radioId) {
        // Same precondition as isAudioLiked: call isRadioFollowCached first.
        return TextUtils.isEmpty(radioId) ? false:mRadioFollowCache.get(radioId);
    }

    public void setRadioFollowed(String radioId, boolean isFollowed) {
        if (!TextUtils.isEmpty(radioId))
            mRadioFollowCache.put(radioId,isFollowed);
    }

    public void addOnRadioFollowChangedListener(OnRadioFollowChangedListener onRadioFollowChangedListener) {
        // A listener added twice is stored twice and notified twice. The remove overload below
        // removes one occurrence per call.
        if (null != onRadioFollowChangedListener)
            mOnRadioFollowChangedListeners.add(onRadioFollowChangedListener);
    }

    public void removeOnRadioFollowChangedListener(OnRadioFollowChangedListener onRadioFollowChangedListener) {
        if (null != onRadioFollowChangedListener)
            mOnRadioFollowChangedListeners.remove(onRadioFollowChangedListener);
    }

    public void removeOnRadioFollowChangedListener(String OnRadioFollowChangedListenerTag) {
        if(!TextUtils.isEmpty(OnRadioFollowChangedListenerTag)) {
            // Matches are gathered into a separate list and removed after the loop, because
            // removing from mOnRadioFollowChangedListeners while iterating it would throw
            // ConcurrentModificationException.
            List<OnRadioFollowChangedListener> tmpOnCollectStatusChangedListener = new ArrayList<OnRadioFollowChangedListener>();
            for (OnRadioFollowChangedListener onRadioFollowChangedListener : mOnRadioFollowChangedListeners) {
                if (null != onRadioFollowChangedListener && !TextUtils.isEmpty(onRadioFollowChangedListener.getTag())) {
                    if (onRadioFollowChangedListener.getTag().equals(OnRadioFollowChangedListenerTag))
                        tmpOnCollectStatusChangedListener.add(onRadioFollowChangedListener);
                }else{
                    return;
                }
            }
            mOnRadioFollowChangedListeners.removeAll(tmpOnCollectStatusChangedListener);
        }
    }

    public void notifyRadioFollowChanged(String radioId, boolean isFollowed) {
        logger.info("listener size "+ mOnRadioFollowChangedListeners.size());
        // Listeners run in registration order on the caller's thread. This method does not update
        // mRadioFollowCache itself.
        for (OnRadioFollowChangedListener onRadioFollowChangedListener : mOnRadioFollowChangedListeners) {
            onRadioFollowChangedListener.onRadioFollowChanged(radioId, isFollowed);
        }
    }

}
