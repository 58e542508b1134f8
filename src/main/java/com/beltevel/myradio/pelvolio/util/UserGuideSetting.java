/*
 * Remembers, per guide page, whether its guide was shown, as a boolean in the default
 * SharedPreferences under "user_guide_status_" plus the enum name, e.g.
 * user_guide_status_TYPE_PLAYER.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 用户行为引导
 */
public class UserGuideSetting {


    public enum GuidePageType {

        TYPE_RECOMMENDATION, // 推荐页

        TYPE_PLAYER // 播放页
    }

    public static void setGuided(Context context, GuidePageType type, boolean guided) {
        if (type == null) {
            return;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("user_guide_status_" + type.toString(), guided);
        // apply saves in the background, but isGuided sees the new value at once.
        editor.apply();
    }


    public static boolean isGuided(Context context, GuidePageType type) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A null type reads user_guide_status_null, which setGuided never writes, so false is
        // returned.
        return preferences.getBoolean("user_guide_status_" + type, false);
    }
}
