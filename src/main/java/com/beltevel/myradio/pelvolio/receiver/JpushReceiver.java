/*
 * Handles JPush broadcasts for the app. Registration, custom-message and rich-push actions are
 * only logged, while notification arrival and opening drive statistics and navigation. On arrival
 * it reports a statistic event built from the push extras and initializes UserManager. On opening
 * it reports another event, counts a push-driven launch through SessionTracker when no launch has
 * been reported yet, opens the content the extras point to, and requests home data. The extras are
 * one JSON string that each helper parses on its own with fastjson, so a malformed payload is
 * logged instead of thrown.
 */
package com.beltevel.myradio.pelvolio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.home.HomeConfigManager;
import com.beltevel.myradio.pelvolio.statistics.SessionTracker;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.IntentLauncher;
import com.beltevel.myradio.user.UserManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义接收器
 */
@SuppressWarnings("deprecation")
public class JpushReceiver extends BroadcastReceiver {
	private static final Logger logger = LoggerFactory.getLogger(JpushReceiver.class);
	private Handler handler = new Handler();

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Without extras there is nothing to parse, so every action, including notification opens,
		// is dropped after a warning.
		if (bundle == null) {
			logger.warn("Jpush onReceive - {}, bundle is null!", intent.getAction());
			return;
		}
		// The guard skips building the full extras dump unless debug logging is on.
		if (logger.isDebugEnabled()) {
			logger.debug("\r\n\r\nonReceive - {}, extras: {}\r\n\r\n", intent.getAction(), bundleToString(bundle));
		}


		// Each check calls equals on the library constant, so a null action matches none of them
		// and ends in the unhandled branch.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			logger.info("Push Registration Id : {}", regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			logger.debug("Push UnRegistration Id : {}", regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			logger.info("ACTION_MESSAGE_RECEIVED: {}", bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			logger.info("ACTION_NOTIFICATION_RECEIVED");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			logger.info("ACTION_NOTIFICATION_RECEIVED ID: {}", notifactionId);
			// Reports arrival using the id and type from the extras, before UserManager is
			// initialized.
			reportNotificationReceived(context, bundle);

			UserManager.getInstance(context).init();
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			logger.debug("ACTION_NOTIFICATION_OPENED");
			// Reporting comes before opening, so a push-driven launch event, when one is due, is
			// sent before IntentLauncher is called.
			reportNotificationOpened(context, bundle);
			openNotification(context, bundle);

			UserManager.getInstance(context).init();
			// Casting null picks the JsonResultCallback overload and passes no callback, so the
			// result is not handled here.
			HomeConfigManager.getInstance(context).requestInitData((JsonResultCallback) null);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			logger.info("ACTION_RICHPUSH_CALLBACK: {}", bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			logger.info("Unhandled intent - {}", intent.getAction());
		}
	}

	// 按推送附加数据中的 type 打开对应内容
	private void openNotification(Context context, Bundle bundle) {
		String string = (String) bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			// A missing or malformed extra makes parsing or the lookups below fail; the catch at
			// the end logs it and nothing is opened.
			JSONObject jobj = JSONObject.parseObject(string);
			// getIntValue gives 0 for a missing type, which falls to the default branch. Example:
			// {"type":5,"id":"42"} calls openRadio(context, "42", "3"), while type 2 passes "0"
			// instead.
			int type = jobj.getIntValue("type");
			String mediaId;
			switch (type) {
				case 1:
				{
					mediaId = jobj.getString("id");
					IntentLauncher.openAudio(context, mediaId);
					break;
				}
				case 2:
				{
					mediaId = jobj.getString("id");
					IntentLauncher.openRadio(context, mediaId, "0");
					break;
				}
				case 5:
				{
					mediaId = jobj.getString("id");
					IntentLauncher.openRadio(context, mediaId, "3");
					break;
				}
				// Type 6 reads the url field instead of id.
				case 6: // url
				{
					String url = jobj.getString("url");
					IntentLauncher.openUrl(context, url);
					break;
				}
				default: // other
				{
					break;
				}
			}

		} catch (Throwable t) {
			logger.error("openNotify error, {}", t);
		}
	}

	// 打印所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();

		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; every other key
			// is read as a string.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));

				// The push extra is also parsed here only to log its url field; parse errors are
				// logged at debug level and do not stop the dump.
				if (key.equals(JPushInterface.EXTRA_EXTRA)) {
					try {
						JSONObject jobj = JSONObject.parseObject(bundle.getString(key));
						String url = jobj.getString("url");
						logger.debug("test url is: {}", url);
					} catch (Throwable t) {
						logger.debug("extra parse error, {}", t.toString());
					}
				}
			}
		}

		return sb.toString();
	}


	private void reportNotificationReceived(Context context, Bundle bundle) {
		// getKaolaId may return null when the key is absent, so empty or null becomes an empty
		// string before sending.
		String mediaId = getKaolaId(bundle);
		if (TextUtils.isEmpty(mediaId)) {
			mediaId = "";
		}
		// The type is sent as text: 6 becomes "6", and an unparseable extra gives "0".
		String mediaType = getEventType(bundle) + "";

		StatisticsManager.getInstance(context).sendEventWithIdAndRefer("101011", "101011", mediaId, mediaType, "1");
	}

	private void reportNotificationOpened(Context context, Bundle bundle) {
		String mediaId = getKaolaId(bundle);
		if (TextUtils.isEmpty(mediaId)) {
			mediaId = "";
		}
		String mediaType = getEventType(bundle) + "";
		StatisticsManager.getInstance(context).sendEventWithIdAndRefer("300015", "300015", mediaId, mediaType, "1");
		// Once any launch has been reported this is skipped; otherwise this open counts as startup
		// type 2.
		if (!SessionTracker.getInstance(context).isLaunched()) {
			SessionTracker.getInstance(context).reportLaunch(2);
		}
	}

	/**
	 * Returns the kaolaId field of the extras JSON: "" if parsing fails, or null if the field is
	 * absent.
	 */
	private static String getKaolaId(Bundle bundle) {
		String kaolaId = "";
		try {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject jobj = JSONObject.parseObject(extras);
			kaolaId = jobj.getString("kaolaId");
			logger.debug("kaolaId: {}", kaolaId);
		} catch (Throwable t) {
			logger.error(t.toString(), t);
		}
		return kaolaId;
	}

	/**
	 * Returns the integer type field, or 0 when it is absent or parsing fails.
	 */
	private static int getEventType(Bundle bundle) {
		int code = 0;
		try {
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			JSONObject jobj = JSONObject.parseObject(extras);
			code = jobj.getIntValue("type");
			logger.debug("code: {}", code);
		} catch (Throwable t) {
			logger.error(t.toString(), t);
		}
		return code;
	}
}
