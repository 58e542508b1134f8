/*
 * Starts or stops the player service and opens HomeActivity in one of three modes, told apart by
 * the launch_state extra. Mode 1 is the player with KEY_MEDIA_ID, 2 is details with KEY_MEDIA_ID
 * and KEY_RESOURCE_TYPE, and 3 is a web page with KEY_URL. Each of the three does nothing when its
 * id or URL is empty according to StringUtils.isEmpty.
 */
package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.content.Intent;

import com.beltevel.myradio.pelvolio.home.HomeActivity;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerService;

/**
 * 初始化一些页面之间跳转方法
 */
public class IntentUtils {

	/**
	 * 停止播放器服务
	 * 
	 * @param context
	 */
	public static void stopPlayerService(Context context) {
		Intent intent = new Intent();
		// Stopping is a broadcast with a custom action rather than a stopService call, so it only
		// takes effect through whatever receiver handles that action.
		intent.setAction("com.pelvolio.action.STOP_PLAYER_SERVICE");

		context.sendBroadcast(intent);
	}

	/**
	 * 启动播放器服务
	 * 
	 * @param context
	 */
	public static void startPlayerService(Context context) {
		Intent intent = new Intent(context, PlayerService.class);

		context.startService(intent);
	}

	/**
	 * 显示播放器界面
	 * 
	 * @param context
	 * @param audioId
	 */
	public static void showPlayer(Context context, String audioId) {
		if (!StringUtils.isEmpty(audioId)) {
			Intent intent = new Intent(context, HomeActivity.class);
			// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
			// non-activity context such as a service or receiver.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("launch_state", 1);
			intent.putExtra("KEY_MEDIA_ID", audioId);
			context.startActivity(intent);
		}
	}

	/**
	 * 显示详情页面
	 * 
	 * @param context
	 * @param radioId
	 * @param resourceType
	 */
	public static void showDetail(Context context, String radioId, String resourceType) {
		if (!StringUtils.isEmpty(radioId)) {
			Intent intent = new Intent(context, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("launch_state", 2);
			intent.putExtra("KEY_MEDIA_ID", radioId);
			intent.putExtra("KEY_RESOURCE_TYPE", resourceType);
			context.startActivity(intent);
		}
	}

	/**
	 * 打开一个网页
	 * 
	 * @param context
	 * @param url
	 */
	public static void showWeb(Context context, String url) {
		if (!StringUtils.isEmpty(url)) {
			Intent intent = new Intent(context, HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("launch_state", 3);
			intent.putExtra("KEY_URL", url);
			context.startActivity(intent);
		}
	}

}
