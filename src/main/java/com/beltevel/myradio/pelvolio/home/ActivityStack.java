/*
 * Keeps one process-wide, ordered list of activities, reached through a lazily created singleton,
 * so that all of them can be finished together. Callers push an activity when it starts and remove
 * it when it goes away. finishAll then finishes every non-null entry in push order, logging any
 * exception and going on to the next.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity堆栈
 */
public class ActivityStack {
    private static final Logger TAG = LoggerFactory.getLogger(ActivityStack.class);

    /**
     * Activity列表
     */
    private List<Activity> activities = new LinkedList<Activity>();

    /**
     * 单例模式
     *
     * @return ActivityStack
     */
    public static ActivityStack getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 静态实例
     */
    private static class InstanceHolder {
        /**
         * The holder class is initialised on the first getInstance call, so class loading makes
         * creation lazy and thread-safe.
         */
        private static ActivityStack INSTANCE = new ActivityStack();
    }

    /**
     * 压栈
     *
     * @param activity
     */
    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        // Removes the first equal entry and does nothing when the activity is absent.
        activities.remove(activity);
    }

    /**
     * 关闭所有Activity
     */
    public void finishAll() {
        for (Activity activity : activities) {
            if (activity != null) {
                try {
                    activity.finish();
                } catch (Exception e) {
                    TAG.error("Close app error\uff1a {}", e);
                }
            }
        }
    }
}
