/*
 * Stand-in for the JPush class JPushInterface: lets the app's code run; connects to nothing. The
 * action and extra names are this stand-in's own; a test or launcher delivers a push by sending
 * JpushReceiver an intent with them. resumePush / stopPush only record the choice in pushStopped.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTER";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** An int extra. */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    /** A JSON string extra. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static boolean pushStopped;

    private JPushInterface() {
    }

    public static void resumePush(Context context) {
        pushStopped = false;
    }

    public static void stopPush(Context context) {
        pushStopped = true;
    }
}
