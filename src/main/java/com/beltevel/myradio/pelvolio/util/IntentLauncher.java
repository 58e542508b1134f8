/*
 * Sends a broadcast that asks the player to stop, or starts HomeActivity with a launch_state code
 * and the matching extras. The open methods do nothing when the id or URL is empty.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.Intent;

import com.beltevel.myradio.pelvolio.home.HomeActivity;

public class IntentLauncher {
    /**
     * 通知音频播放器停止播放
     * @param context
     */
    public static void sendStopPlayerBroadcast(Context context) {
        Intent intent = new Intent();
        // This is an implicit broadcast, so only receivers registered for this action string
        // receive it.
        intent.setAction("com.pelvolio.action.STOP_PLAYER_SERVICE");
        context.sendBroadcast(intent);
    }
    
    public static void openAudio(Context context,
            String audioId) {
        if (!StringUtils.isEmpty(audioId)) {
            Intent intent = new Intent(context, HomeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as a
            // service or application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // launch_state tells HomeActivity which extras to read: 1 for an audio id, 2 for a
            // radio id with a resource type, and 3 for a URL.
            intent.putExtra("launch_state", 1);
            intent.putExtra("KEY_MEDIA_ID", audioId);
            context.startActivity(intent);
        }
    }
    
    public static void openRadio(Context context,
            String radioId, String resourceType) {
        if (!StringUtils.isEmpty(radioId)) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("launch_state", 2);
            intent.putExtra("KEY_MEDIA_ID", radioId);
            // resourceType is not checked and may be null or empty.
            intent.putExtra("KEY_RESOURCE_TYPE", resourceType);
            context.startActivity(intent);
        }
    }
    
    public static void openUrl(Context context,
            String url) {
        if (!StringUtils.isEmpty(url)) {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("launch_state", 3);
            intent.putExtra("KEY_URL", url);
            context.startActivity(intent);
        }
    }
}
