/*
 * Holds the app's user and device identity in memory and keeps it in step with UserSetting
 * storage. The singleton loads uid, guest id, install id and user type from preferences once;
 * login, logout and clearUserData then update memory and storage together, driven by UserDao
 * results. init() records version changes, marks a fresh install or upgrade, and starts device
 * activation, which a Handler retries 3 seconds after each failed attempt until the server returns
 * a valid install id. Guest ids and device hashes are derived lazily from telephony and Android
 * ids and cached.
 */
package com.beltevel.myradio.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.UserDao;
import com.beltevel.myradio.pelvolio.dao.model.ActiveData;
import com.beltevel.myradio.pelvolio.dao.model.UserData;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.tencent.QqLoginHelper;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.HashUtils;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.weibo.WeiboUtil;
import com.beltevel.myradio.pelvolio.weixin.WxLoginHelper;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserManager {

	public static interface LoginCallback {
		void onSuccess();
		void onFailure();
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(UserManager.class);
	private static final String TAG = UserManager.class.getSimpleName();
	
	private static UserManager instance;
	private UserDao userDao;
	private String uid;
	private String guestId;
	/**
	 * Set from the activation result and cleared to "" on install, upgrade or failed activation;
	 * any value isValidId rejects means activation is still needed.
	 */
	private String installId;
	private String userType;
	/**
	 * Cached only in memory, so it is recomputed from the guest id after each process start.
	 */
	private String encryptedDeviceId;
	
	private Context context;
	
	/**
	 * Type is first set to "0" so it serves as the fallback when no user type is stored.
	 */
	private UserManager(Context context) {
		this.userType = "0";
		this.context = context;
		userDao = new UserDao(context, TAG);
		uid = UserSetting.getUid(context);
		guestId = UserSetting.getGuestId(context);
		installId = UserSetting.getAppInstallId(context);
		userType = UserSetting.getUserType(context, userType);
	}
	
	/**
	 * Lazy singleton without locking; the first caller's context is kept and later context
	 * arguments are ignored. The Handler field is built during construction, so the first call
	 * must come from a thread with a Looper.
	 */
	public static UserManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserManager(context);
		}
		return instance;
	}
	
	/**
	 * Falls back to the fixed string "10000" while no valid install id is known.
	 */
	public String getInstallId(Context context) {
		if (isValidId(installId)) {
			return installId;
		}
		return "10000";
	}
	
	/**
	 * Returns "" rather than an invalid stored value such as "0" or "null".
	 */
	public String getUid(Context context) {
		if (isValidId(uid)) {
			return uid;
		}
		return "";
	}
	
	/**
	 * Generated and persisted on first need, so the same guest id survives restarts unless the
	 * preference is cleared.
	 */
	public String getGuestId(Context context) {
		if (!isValidId(guestId)) {
			guestId = generateDeviceId(context);
			UserSetting.setGuestId(context, guestId);
		}
		return guestId;
	}
	
	/**
	 * Hashes the guest id with a fixed suffix appended; this may trigger guest id generation and
	 * its telephony reads.
	 */
	public String getDeviceHash(Context context) {
		if (encryptedDeviceId == null || "0".equals(encryptedDeviceId) 
				|| StringUtils.isEmpty(encryptedDeviceId) 
				|| "null".equalsIgnoreCase(encryptedDeviceId)) {
			encryptedDeviceId = HashUtils.hash(getGuestId(context) + "YOUR_DEVICE_HASH_SALT");
		}
		return encryptedDeviceId;
	}
	
	/**
	 * Builds a UUID from the device id, SIM serial and ANDROID_ID and returns its hash.
	 */
	private String generateDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tempDevice = tm.getDeviceId();
		if (tempDevice == null)
			tempDevice = "";
		// Counts the zeros in the device id; reset() undoes the first find(), so the loop counts
		// from the start.
		Pattern pt = Pattern.compile("0");
		Matcher mc = pt.matcher(tempDevice);
		int matcherNum = 0;
		mc.find();
		mc.reset();
		while (mc.find()) {
			matcherNum++;
		}
		String tmDevice, androidId, tmSerial;
		// A device id made only of zeros, or an empty one, is replaced by the current time: for
		// "000000" matcherNum is 6, equal to the length; for "" both are 0. Such an id cannot be
		// recomputed and relies on the persisted copy.
		if (matcherNum == tempDevice.length()) {
			tmDevice = "" + System.currentTimeMillis();
		} else {
			tmDevice = "" + tempDevice;
		}
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);

		// ANDROID_ID's hash fills the high 64 bits; the low 64 bits combine the device id hash
		// shifted into the upper half with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return HashUtils.hash(deviceUuid.toString());
	}
	
	/**
	 * Without a callback no request is sent.
	 */
	public void checkOldUser(Context context, JsonResultCallback callback) {
		if (callback != null) {
			userDao.isOldUser(context, callback);
		}
	}
	
	/**
	 * Skipped while a request is in flight; otherwise any queued delayed retry is replaced by an
	 * immediate attempt.
	 */
	private void requestActiveDevice() {
		if (activating) {
			return;
		} else {
			if (activeHandler.hasMessages(0)) {
				activeHandler.removeMessages(0);
			}
			activeHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Schedules one retry after 3000 ms unless one is already queued, so repeated failures do not
	 * stack messages.
	 */
	private void delayActiveDevice() {
		LOG.error("delay Request Active Device in 3 seconds minutes !");
		if (!activeHandler.hasMessages(0)) {
			activeHandler.sendEmptyMessageDelayed(0, 3000l);			
		}
	}
	
	/**
	 * 处理设备激活结果，未取得有效的install id时延迟重试
	 */
	private JsonResultCallback activeCallback = new JsonResultCallback() {
		@Override
		public void onResult(Object obj) {
			LOG.info("active device: {}", obj);
			if (obj instanceof ActiveData) {
				ActiveData data = (ActiveData) obj;
				String id = data.getInstallid();
				if (isValidId(id)) {
					LOG.info("active device, install id is: {}", id);
					installId = id;
					// A valid id also clears the install/update status to "".
					AppPrefs.setInstallOrUpdateStatus(context, "");
				} else {
					LOG.error("active device, install id is null: {}", id);
					installId = "";
					delayActiveDevice();
				}
			} else {
				installId = "";
				delayActiveDevice();
			}
			// Persisted in every result branch, and activating is reset so the next request can
			// run.
			UserSetting.setAppInstallId(context, installId);
			activating = false;
		}
		
		@Override
		public void onError(int error) {
			LOG.error("active device, errror: {}", error);
			installId = "";
			UserSetting.setAppInstallId(context, "");
			delayActiveDevice();
			activating = false;
		}
	};
	
	/**
	 * Set when a request is sent and cleared by either callback method; while true,
	 * requestActiveDevice does nothing.
	 */
	private boolean activating = false;
	private Handler activeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// The request is sent only while no valid install id is known, so a retry that
				// fires after success does nothing.
				if (!isValidId(installId)) {
					LOG.info("----- start active device now ! -----");
					userDao.activeDevice(context, activeCallback);
					activating = true;
				}
				break;
			}
		};
	};
	
	public void saveUser(Context context, String uid, String userType) {
		UserSetting.saveUser(context, uid, userType);
		this.uid = uid;
		// Memory keeps "0" for a null type; UserSetting.saveUser also maps an empty type to "0" in
		// storage.
		this.userType = userType == null ? "0" : userType;
	}
	
	public void login(final Context context, String uid, String token, final String userType, final LoginCallback callback) {
		// A null context or empty uid or type makes the call return with no toast, request or
		// callback.
		if (context != null && !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(userType)) {
			// The progress toast uses the stored context, while result toasts use the context
			// passed in.
			ToastUtil.showToast(this.context, R.string.loginning, Toast.LENGTH_SHORT);
			userDao.login(context, new JsonResultCallback() {
						@Override
						public void onResult(Object obj) {
							LOG.debug("login3rdApp: {}", obj);
							if (obj instanceof UserData) {
								UserData data = (UserData) obj;
								String uid = data.getUid();
								// An empty uid from the server counts as failure, and callback
								// gets onFailure here.
								if (TextUtils.isEmpty(uid)) {
									LOG.error("request Login error, uid is null!");
									if (callback != null) {
										callback.onFailure();
									}
									Toast.makeText(context, R.string.login_failure, Toast.LENGTH_LONG).show();
									StatisticsManager.getInstance(context).sendEvent("300007", "300007");
								} else {
									// The uid from the server response is stored, not the uid
									// argument, and it is saved before setLoggedIn notifies its
									// listener.
									UserManager.this.saveUser(context, uid, userType);
									UserSetting.setLoggedIn(context, true);
									StatisticsManager.getInstance(context).sendLoginEvent(userType, "1");
									
									Toast.makeText(context, R.string.login_success, Toast.LENGTH_LONG).show();
									if (callback != null) {
										callback.onSuccess();
									}
								}
							} else {
								// Any result that is not UserData counts as failure and is
								// reported with login status "0".
								LOG.warn("error login3rdApp: {}", obj);
								if (callback != null) {
									callback.onFailure();
								}
								Toast.makeText(context, R.string.login_failure, Toast.LENGTH_LONG).show();
								StatisticsManager.getInstance(context).sendLoginEvent(userType, "0");
							}
						}
						@Override
						public void onError(int error) {
							LOG.error("error login3rdApp: {}", error);
							Toast.makeText(context, R.string.action_failure_network, Toast.LENGTH_LONG).show();
							if (callback != null) {
								callback.onFailure();
							}
							StatisticsManager.getInstance(context).sendLoginEvent(userType, "0");
						}
					}, 
					userType, uid, token);
		}
	}
	
	/**
	 * Local data is cleared only on a server result; onError leaves the user logged in. UserDao.logout
	 * answers the server's message, which keeps the install id; an ActiveData result would replace it.
	 */
	private JsonResultCallback logoutCallback = new JsonResultCallback() {
		@Override
		public void onResult(Object obj) {
			LOG.debug("logout: " + obj);
			UserManager.this.clearUserData();
			
			ToastUtil.showToast(context, R.string.logout_success, Toast.LENGTH_SHORT);
			
			if (obj instanceof ActiveData) {
				ActiveData data = (ActiveData) obj;
				String id = data.getInstallid();
				if (isValidId(id)) {
					LOG.info("active device, install id is: {}", id);
					installId = id;
				} else {
					LOG.error("active device, install id is null: {}", id);
					installId = "";
				}
				UserSetting.setAppInstallId(context, installId);
			}
		}
		
		@Override
		public void onError(int error) {
			LOG.error("error logout");
			ToastUtil.showToast(context, R.string.logout_fail, Toast.LENGTH_SHORT);
		}
	};
	/**
	 * The request always uses the stored context; the argument is not passed on.
	 */
	public void logout(Context context) {
		userDao.logout(this.context, logoutCallback);
	}
	
	/**
	 * Only success is shown to the user; an error is just logged.
	 */
	public void importUserData() {
		userDao.importData(context, new JsonResultCallback() {
			@Override
			public void onResult(Object obj) {
				LOG.info("importUserData success: {}", obj);
				ToastUtil.showToast(context, R.string.import_success, Toast.LENGTH_SHORT);
			}
			@Override
			public void onError(int error) {
				LOG.error("importUserData error: {}", error);
			}
		});
	}

	/**
	 * Resets stored and in-memory uid to "" and type to "0", then clears profile and binding data;
	 * each UserSetting setter notifies its listener, so the binding listener fires four times.
	 * Install id and guest id are kept.
	 */
	public void clearUserData() {
		saveUser(context, "", "0");
		UserSetting.setLoggedIn(context, false);
		UserSetting.setUserPhotoUrl(context, null);
		UserSetting.setUserName(context, "");
		UserSetting.setAccountBinding(context, UserSetting.AccountBindingType.TYPE_MOBILE, false);
		UserSetting.setAccountBinding(context, UserSetting.AccountBindingType.TYPE_WEIBO, false);
		UserSetting.setAccountBinding(context, UserSetting.AccountBindingType.TYPE_WEIXIN, false);
		UserSetting.setAccountBinding(context, UserSetting.AccountBindingType.TYPE_QQ, false);
		// Ends any session held by the WeiboUtil, WxLoginHelper and QqLoginHelper helpers.
		clearThirdPartyData(context);
	}
	
	private void clearThirdPartyData(Context context) {
		WeiboUtil.logout(context);
		WxLoginHelper.logout(context);
		QqLoginHelper.logout(context);
	}

	/**
	 * Treats null, empty, "0" and "null" in any case as no id; e.g. "NULL" is invalid, "10000" is
	 * valid.
	 */
	private boolean isValidId(String s) {
		return s != null && !"0".equals(s) && !StringUtils.isEmpty(s) && !"null".equalsIgnoreCase(s);
	}
	
	/**
	 * Versions are recorded first so checkInstallOrUpgrade can compare them, and activation runs
	 * last so it sees an install id cleared by an install or upgrade.
	 */
	public void init() {
		updateChannelVersion();
		checkInstallOrUpgrade();
		requestActiveDevice();
	}

    /**
     * Moves a version kept in the separate channel preferences into AppPrefs, then shifts the
     * recorded current version to old when the running version name differs: recorded "3.1" and
     * running "3.2" give old "3.1" and current "3.2".
     */
    private void updateChannelVersion() {
		{
			String oldVersion = readOldChannelVersion();
			if (!TextUtils.isEmpty(oldVersion)) {
				AppPrefs.setOldVersion(context, "");
				AppPrefs.setCurrentVersion(context, oldVersion);
			}
		}
		
		String currentVersion = DeviceInfo.getVersionName(context);
		String recordedCurrentVersion = AppPrefs.getCurrentVersion(context);
		if (!currentVersion.equals(recordedCurrentVersion)) {
			AppPrefs.setOldVersion(context, recordedCurrentVersion);
			AppPrefs.setCurrentVersion(context, currentVersion);
		}
    }
    
    /**
     * Reads the legacy key, then clears the whole file synchronously with commit, so later calls
     * return "".
     */
    private String readOldChannelVersion() {
        String PREFERENCES_NAME = "BeltevelChannel";
        String KEY_OLD_VERSION = "channelOldVersion";
        SharedPreferences preference = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        
        String old_version = preference.getString(KEY_OLD_VERSION, "");
		Editor e = preference.edit();
		e.clear().commit();
        
        LOG.info("---------------> getVersionPriorTo3dot0, version: {}", old_version);
        return old_version;
    }
    
    /**
     * Acts only when the current version differs from the last reported one, and records it at the
     * end so each version is handled once.
     */
    private void checkInstallOrUpgrade() {
		String currentVersion = getCurrentVersion();
		String applyedVersion = AppPrefs.getReportedVersion(context);
		if (!applyedVersion.equals(currentVersion)) {
			String oldVersion = getOldVersion();
			// No old version means a fresh install: status "0", and the install id is cleared so
			// activation runs again.
			if (TextUtils.isEmpty(oldVersion)) {
				// 全新安装
				LOG.info("---------------> checkInstallOrUpgradeOperate, install !!");
				AppPrefs.setInstallOrUpdateStatus(context, "0");
				installId = "";
				UserSetting.setAppInstallId(context, "");
			} else if (!oldVersion.equals(currentVersion)){
				// 升级
				LOG.info("---------------> checkInstallOrUpgradeOperate, upgrade !!");
				// An upgrade sets status "1" and forces reactivation; an old version equal to the
				// current one changes nothing but the reported version.
				AppPrefs.setInstallOrUpdateStatus(context, "1");
				installId = "";
				UserSetting.setAppInstallId(context, "");
				
				// User data is cleared only for old versions starting with "3.0", "2." or "1.";
				// upgrading from "2.5" clears it, from "3.1" keeps it.
				if (oldVersion.startsWith("3.0") || oldVersion.startsWith("2.") || oldVersion.startsWith("1.")) {
					// 从3.0以及3.0以前版本升级，清空用户数据
					this.clearUserData();
				}
			}
			AppPrefs.setReportedVersion(context, currentVersion);
		}
	}
	
	public String getCurrentVersion() {
		return AppPrefs.getCurrentVersion(context);
	}
	
	public String getOldVersion() {
		return AppPrefs.getOldVersion(context);
	}
	
	/**
	 * Returns the install/update status ("0", "1" or "" as set in this class), not a version
	 * string.
	 */
	public String getStoredVersion() {
		return AppPrefs.getInstallOrUpdateStatus(context);
	}
	
}
