/*
 * Keeps the current user's identity and the device's install id, loading uid, guest id, install id
 * and user type from UserSetting when the single shared instance is first built.
 * initUserAccountData records version changes, marks this run as a fresh install or an upgrade,
 * then asks the server to activate the device. The activation callback stores the returned install
 * id and, when the request fails or the id is invalid, schedules another attempt through a Handler
 * message three seconds later. Login, logout and import go through UserDao with callbacks that
 * update the same in-memory fields and persisted settings. The in-flight flag and the pending
 * message are checked to avoid piling up activation requests.
 */
package com.beltevel.myradio.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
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
import com.beltevel.myradio.pelvolio.util.DataUtil;
import com.beltevel.myradio.pelvolio.util.DeviceUtil;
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

public class UserAccount {
	private final static Logger logger = LoggerFactory.getLogger(UserAccount.class);

	private final static String TAG = UserAccount.class.getSimpleName();
	
	public static final String USER_TYPE_TEMP = "0"; // temp user

	public static final String USER_TYPE_MOBILE = "1"; // phone number

	public static final String USER_TYPE_WEIBO = "2";

	public static final String USER_TYPE_QQ = "3";

	public static final String USER_TYPE_WECHAT = "4";

	private UserDao mUserDao;

	private static UserAccount mInstance;

	private Context mContext;

	/**
	 * Starts as the temporary-user type and is replaced by the persisted type in the constructor;
	 * saveUserInfo keeps it in step with UserSetting.
	 */
	private String mUserType = USER_TYPE_TEMP; // 1: phone number 2:

	// weibo 3: qq 4: wechat

	private String mUid;

	/**
	 * Guest device id, built on first use by getUdid and persisted so later runs reuse it.
	 */
	private String mUdid;

	/**
	 * Empty or otherwise invalid until activation succeeds; getInstallId substitutes a fixed
	 * fallback while it is invalid.
	 */
	private String mInstallId;

	/**
	 * Computed lazily by getSign from the guest id, so it stays stable once the guest id is
	 * stored.
	 */
	private String mSign;

	/**
	 * Handles the activation reply, storing the install id both in memory and in UserSetting and
	 * clearing the in-flight flag in every branch so a later immediate request is not blocked.
	 */
	private JsonResultCallback mActiveJsonResultCallback = new JsonResultCallback() {

		@Override
		public void onResult(Object obj) {
			logger.info("active device: {}", obj);
			if (obj instanceof ActiveData) {
				ActiveData activeData = (ActiveData) obj;
				String installId = activeData.getInstallid();
				if (isIdValid(installId)) {
					logger.info("active device, install id is: {}", installId);
					mInstallId = installId;
					
					// active success, save update status to ""
					DataUtil.saveInstallOrUpdateStatus(mContext, "");
				} else {
					logger.error("active device, install id is null: {}", installId);
					mInstallId = "";
					/* 此处添加了重试激活的机制，每隔3秒重试一次下面的请求  */
					delayRequestActiveDevice();
				}
			} else {
				mInstallId = "";
				/* 此处添加了重试激活的机制，每隔3秒重试一次下面的请求  */
				delayRequestActiveDevice();
			}
			
			UserSetting.setAppInstallId(mContext, mInstallId);
			mIsDeviceActiving = false;
		}

		@Override
		public void onError(int error) {
			logger.error("active device, errror: {}", error);
			mInstallId = "";
			UserSetting.setAppInstallId(mContext, "");
			/* 此处添加了重试激活的机制，每隔3秒重试一次下面的请求  */
			delayRequestActiveDevice();
			mIsDeviceActiving = false;
		}
	};

	/**
	 * Set when the handler sends an activation request and cleared by either callback method;
	 * requestActiveDeviceImmedately does nothing while it is true.
	 */
	private boolean mIsDeviceActiving = false;

	// 用来处理UserAccount的激活请求。
	// 有时候不能获得有效的installId，需要设置一个重试的激活机制，利用Handler实现延时操作。
	private static final int MSG_ACTIVE_DEVICE = 0x00;
	
	/**
	 * Delay in milliseconds, so a retry fires 3000 ms after a failure.
	 */
	private static final int ACTIVE_DELAY_TIME = 3 * 1000;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ACTIVE_DEVICE:
				// Skips the request if an install id already arrived, so a retry message still
				// queued after a success sends nothing.
				if (!isIdValid(mInstallId)) {
					logger.info("----- start active device now ! -----");
					mUserDao.activeDevice(mContext, mActiveJsonResultCallback);
					mIsDeviceActiving = true;
				}
				break;
			}
		}
	};

	/**
	 * After logout the server reply can carry a fresh install id; anything other than an
	 * ActiveData with a valid id leaves the install id empty, with no retry scheduled.
	 */
	private JsonResultCallback mLogoutJsonResultCallback = new JsonResultCallback() {

		@Override
		public void onResult(Object object) {
			logger.debug("logout: " + object);
			clearAllUserData();
			ToastUtil.showToast(mContext, R.string.logout_success, Toast.LENGTH_SHORT);

			if (object instanceof ActiveData) {
				ActiveData activeData = (ActiveData) object;
				String installId = activeData.getInstallid();
				if (isIdValid(installId)) {
					logger.info("active device, install id is: {}", installId);
					mInstallId = installId;
				} else {
					logger.error("active device, install id is null: {}", installId);
					mInstallId = "";
				}
			} else {
				mInstallId = "";
			}
			UserSetting.setAppInstallId(mContext, mInstallId);
		}

		@Override
		public void onError(int errorCode) {
			logger.error("error logout");
			ToastUtil.showToast(mContext, R.string.logout_fail, Toast.LENGTH_SHORT);
		}
	};

	private UserAccount(Context ctx) {
		mContext = ctx;
		mUserDao = new UserDao(mContext, TAG);
		mUid = UserSetting.getUid(ctx);
		mUdid = UserSetting.getGuestId(ctx);
		mInstallId = UserSetting.getAppInstallId(ctx);
		mUserType = UserSetting.getUserType(ctx, mUserType);
	}

	/**
	 * Only the first call's context is kept; later callers receive the same instance whatever
	 * context they pass.
	 */
	public static UserAccount getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new UserAccount(ctx);
		}
		return mInstance;
	}

	public String getUserType() {
		return mUserType;
	}

	public String getInstallId(Context context) {
		return isIdValid(mInstallId) ? mInstallId : "10000";
	}

	public String getUid(Context context) {
		return isIdValid(mUid) ? mUid : "";
	}

	public String getUdid(Context context) {
		// An invalid id is replaced by a device-derived hash, which is saved immediately so the
		// value stays the same across runs.
		if (!isIdValid(mUdid)) {
			mUdid = getMyUUID(context);
			UserSetting.setGuestId(context, mUdid);
		}
		return mUdid;
	}

	public String getSign(Context context) {
        if (mSign == null || "0".equals(mSign) || StringUtils.isEmpty(mSign) || "null".equalsIgnoreCase(mSign)) {
            // The signature is a hash of the guest id joined to a fixed salt string, so it changes
            // only if the guest id does.
            mSign = HashUtils.hash(getUdid(context) + "YOUR_SIGN_SALT");
        }
		return mSign;
	}

	private String getMyUUID(Context context) {
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// A null device id is treated as empty, which the zero count below then treats as all
		// zeros.
		String tempDevice = tm.getDeviceId();
		if (tempDevice == null) {
			tempDevice = "";
		}
		String tmDevice, tmSerial, androidId;
		// 设备号全为0时视为无效，改用当前时间
		Pattern pt = Pattern.compile("0");
		Matcher mc = pt.matcher(tempDevice);
		mc.find();
		mc.reset();
		int num = 0;
		while (mc.find()) {
			num++;
		}
		// Counts '0' characters; when every character is a zero the current time is used instead,
		// e.g. "000000000000000" gives 15 zeros for length 15. An empty id also matches, since 0
		// equals length 0.
		if (num == tempDevice.length()) {
			tmDevice = "" + System.currentTimeMillis();
		} else {
			tmDevice = "" + tempDevice;
		}
		// String concatenation turns a null serial or Android id into the text "null" rather than
		// failing.
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// The Android id hash becomes the high 64 bits; the low bits combine the device id hash
		// shifted up 32 with the SIM serial hash, and the resulting UUID text is hashed again.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return HashUtils.hash(deviceUuid.toString());
	}

	public void requestIsOldUser(Context ctx, JsonResultCallback jsonResultCallback) {
		if (jsonResultCallback != null) {
			mUserDao.isOldUser(ctx, jsonResultCallback);
		}
	}

	/**
	 * 尝试激活设备。
	 */
	private void requestActiveDeviceImmedately() {
		// Drops any queued delayed retry and sends the request at once, unless a request is
		// already waiting for its reply.
		if (!mIsDeviceActiving) {
			if (mHandler.hasMessages(MSG_ACTIVE_DEVICE)) {
				mHandler.removeMessages(MSG_ACTIVE_DEVICE);
			}
			mHandler.sendEmptyMessage(MSG_ACTIVE_DEVICE);
		}
	}
	
	private void delayRequestActiveDevice() {
		// 如果激活失败或者拿到的install id是无效值，那么重新发起激活请求
		logger.error("delay Request Active Device in 3 seconds minutes !");
		
		// Adds a retry only when none is queued, so repeated failures never stack several
		// messages.
		if(!mHandler.hasMessages(MSG_ACTIVE_DEVICE))
			mHandler.sendEmptyMessageDelayed(MSG_ACTIVE_DEVICE, ACTIVE_DELAY_TIME);
	}
	
	public void saveUserInfo(Context context, String uid, String userType) {
		UserSetting.saveUser(context, uid, userType);
		mUid = uid;
		// A null type is kept in memory as the temporary type "0", while the raw value is what
		// goes to UserSetting.
		mUserType = userType == null ? "0" : userType;
	}

	public void requestLogin(final Context context, String username, String password, final String userType,
			final LoginCallback callback) {
		// Returns without calling the callback or showing anything when input is missing; the
		// password may be empty.
		if (context == null || TextUtils.isEmpty(username) || TextUtils.isEmpty(userType)) {
			return;
		}
		
		ToastUtil.showToast(mContext, R.string.loginning, Toast.LENGTH_SHORT);

		mUserDao.login(context, new JsonResultCallback() {
			@Override
			public void onResult(Object object) {
				logger.debug("login3rdApp: {}", object);
				if (object instanceof UserData) {
					UserData userData = (UserData) object;

					String uid = userData.getUid();
					// An empty uid shows a failure toast and an error event, and reports a failed
					// login.
					if (TextUtils.isEmpty(uid)) {
						logger.error("request Login error, uid is null!");
						if (callback != null) {
							callback.onLoginFail();
						}

						Toast.makeText(context, R.string.login_failure, Toast.LENGTH_LONG).show();
						
						StatisticsManager.getInstance(context).sendEvent("300007", "300007");
					} else {
						// Success persists uid and type, marks the user logged in, then reports
						// the event before notifying the caller.
						saveUserInfo(context, uid, userType);
						UserSetting.setLoggedIn(context, true);
						
						StatisticsManager.getInstance(context).sendLoginEvent(userType, "1");

						Toast.makeText(context, R.string.login_success, Toast.LENGTH_LONG).show();

						if (callback != null) {
							callback.onLoginSuccess();
						}
					}
				} else {
					logger.warn("error login3rdApp: {}", object);
					if (callback != null) {
						callback.onLoginFail();
					}

					Toast.makeText(context, R.string.login_failure, Toast.LENGTH_LONG).show();
					
					StatisticsManager.getInstance(context).sendLoginEvent(userType, "0");
				}
			}

			@Override
			public void onError(int errorCode) {
				logger.error("error login3rdApp: {}", errorCode);
				Toast.makeText(context, R.string.action_failure_network, Toast.LENGTH_LONG).show();

				if (callback != null) {
					callback.onLoginFail();
				}

				StatisticsManager.getInstance(context).sendLoginEvent(userType, "0");
			}
		}, userType, username, password);
	}

	public void requestLogout(Context context) {
		mUserDao.logout(mContext, mLogoutJsonResultCallback);
	}

	public void requestImportUserData() {
		mUserDao.importData(mContext,new JsonResultCallback() {

			@Override
			public void onResult(Object object) {
				logger.info("importUserData success: {}", object);
				ToastUtil.showToast(mContext, R.string.import_success, Toast.LENGTH_SHORT);
			}

			@Override
			public void onError(int errorCode) {
				logger.error("importUserData error: {}", errorCode);
			}
		});
	}

	/**
	 * Resets to a temporary user: empty uid, logged-out flag, no photo or name, all four bindings
	 * off, and the Weibo, WeChat and QQ sessions signed out.
	 */
	public void clearAllUserData() {
		saveUserInfo(mContext, "", USER_TYPE_TEMP);
		UserSetting.setLoggedIn(mContext, false);
		UserSetting.setUserPhotoUrl(mContext, null);
		UserSetting.setUserName(mContext, "");
		
		UserSetting.setAccountBinding(mContext, UserSetting.AccountBindingType.TYPE_MOBILE, false);
		UserSetting.setAccountBinding(mContext, UserSetting.AccountBindingType.TYPE_WEIBO, false);
		UserSetting.setAccountBinding(mContext, UserSetting.AccountBindingType.TYPE_WEIXIN, false);
		UserSetting.setAccountBinding(mContext, UserSetting.AccountBindingType.TYPE_QQ, false);
		
		clear3rdLoginMessage(mContext);
	}
	private void clear3rdLoginMessage(Context context) {
		WeiboUtil.logout(context);
		WxLoginHelper.logout(context);
		QqLoginHelper.logout(context);
	}
	public interface LoginCallback {

		public void onLoginSuccess();

		public void onLoginFail();
	}

	private boolean isIdValid(String id) {
		// Rejects null, empty, "0" and "null" in any letter case; for example "NULL" and "0" are
		// invalid, "10" is valid.
		return id != null && !"0".equals(id) && !StringUtils.isEmpty(id) && !"null".equalsIgnoreCase(id);
	}
	
	/**
	 * The order matters: version records must be updated before the install or upgrade check reads
	 * them, and that check may clear the install id that activation then fills.
	 */
	public void initUserAccountData() {
		initOldVersionRecord();
		checkInstallOrUpgradeOperate();
		requestActiveDeviceImmedately();
	}
	
	private void initOldVersionRecord() {
		
		// 取得3.0之前的真正的旧版本的版本号一次。
		String oldVersion = getVersionPriorTo3dot0();
		if(!TextUtils.isEmpty(oldVersion)) {
			DataUtil.saveOldVersion(mContext, "");
			DataUtil.saveCurrentVersion(mContext, oldVersion);
		}
		
		String currentVersion = DeviceUtil.getVersionName(mContext);
		String recordedCurrentVersion = DataUtil.getCurrentVersion(mContext);
		
		// 如果记录的版本号不等于当前版本号，那么移动记录的版本号到旧版本号
		if(!currentVersion.equals(recordedCurrentVersion)) {
			DataUtil.saveOldVersion(mContext, recordedCurrentVersion);
			DataUtil.saveCurrentVersion(mContext, currentVersion);
		}
	}
	
	private String getVersionPriorTo3dot0() {
		String preferences_name = "BeltevelChannel";
		String key_old_version = "channelOldVersion";
		SharedPreferences preference = mContext.getSharedPreferences(preferences_name, Context.MODE_PRIVATE);
		String old_version = preference.getString(key_old_version, "");

		SharedPreferences.Editor e = preference.edit();
		e.clear();
		e.commit();
		
		logger.info("---------------> getVersionPriorTo3dot0, version: {}", old_version); 

		return old_version;
	}
	
	private void checkInstallOrUpgradeOperate() {
		String currentVersion = getCurrentVersion();
		
		// 如果当前版本号等于上报的版本号，那么就不是升级或安装
		String reportedVersion = DataUtil.getReportedVersion(mContext);
		// Equal versions mean this version was already handled, so each version change is
		// processed once.
		if(reportedVersion.equals(currentVersion)) {
			return;
		}
		
		// 如果旧版本号是空，那么是首次安装
		String oldVersion = getOldVersion();
		// No old version means a first install: status "0" and an empty install id, so activation
		// runs from scratch.
		if(TextUtils.isEmpty(oldVersion)) {
			logger.info("---------------> checkInstallOrUpgradeOperate, install !!");
			
			DataUtil.saveInstallOrUpdateStatus(mContext, "0");
			mInstallId = "";
			UserSetting.setAppInstallId(mContext, "");
		} else if(!oldVersion.equals(currentVersion)) {
			// 如果是升级，那么清除install id；从3.0及更早版本升级时清除所有用户数据
			logger.info("---------------> checkInstallOrUpgradeOperate, upgrade !!");
			
			DataUtil.saveInstallOrUpdateStatus(mContext, "1");
			mInstallId = "";
			UserSetting.setAppInstallId(mContext, "");
			
			// Prefix checks select upgrades from versions 1.x, 2.x and 3.0-prefixed builds; e.g.
			// old "2.5" to "4.1" sets status "1" and also wipes user data.
			if(oldVersion.startsWith("3.0") || oldVersion.startsWith("2.") || oldVersion.startsWith("1.")) {
				clearAllUserData();
			}
		}
		
		// Recording the version last marks this check as done even when old and current versions
		// already match.
		DataUtil.saveReportedVersion(mContext, currentVersion);
	}
	
	public String getCurrentVersion() {
		return DataUtil.getCurrentVersion(mContext);
	}
	
	public String getOldVersion() {
		return DataUtil.getOldVersion(mContext);
	}
	
	public String getInstallOrUpdateStatus() {
		return DataUtil.getInstallOrUpdateStatus(mContext);
	}
}
