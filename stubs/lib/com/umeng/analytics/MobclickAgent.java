/*
 * Stand-in for the umeng analytics class MobclickAgent: lets the app's code run; records and
 * sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
