/*
 * Common base for statistic events, holding identity, session, device and location fields as
 * strings. The context constructor captures every field once, at construction time, from
 * UserAccount, DeviceUtil, StatisticsManager, AppLaunchManager and StatisticsUtil. toJson adds
 * these fields to the parent's JSON. fromJson restores them from a stored row, which is how events
 * are rebuilt after the no-arg constructor.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import com.beltevel.myradio.pelvolio.util.DeviceUtil;
import com.beltevel.myradio.user.UserAccount;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventBase extends StatisticEvent {
	private static final String KEY_EVENT_CODE = "eventCode";
	private static final String KEY_UID = "uid";
	private static final String KEY_UDID = "udid";
	private static final String KEY_INSTALL_ID = "installId";
	private static final String KEY_CARRIER_OPERATOR = "carrierOperator";
	private static final String KEY_IMSI = "imsi";
	
	private static final String KEY_ACTION_INDEX = "actionIndex";
	private static final String KEY_SESSION_ID = "sessionId";
	private static final String KEY_PLAY_ID = "playId";
	private static final String KEY_PAGE = "page";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_NETWORK = "network";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_LAT = "lat";
	
	private String mUid = "";
	private String mUdid = "";
	private String mInstallId = "";
	private String mTimestamp = "";
	private String mSessionId = "";
	private String mPlayId = "";
	private String mPageCode = "";
	private String mCarrierOperator = "";
	private String mNetwork = "";
	private String mEventCode = "";
	private String mActionIndex = "";
	private String mLongitude = "";
	private String mLat = "";
	private String mImsi = "";
	
	/**
	 * Null for events made with the no-arg constructor or rebuilt from storage, because fromJson
	 * does not restore it.
	 */
	protected Context mContext;

	/**
	 * Used when rebuilding from storage: every field stays "" until fromJson fills it.
	 */
	public EventBase() {
		super();
	}

	/**
	 * Throws IllegalArgumentException on a null context, before any lookup runs.
	 */
	public EventBase(Context context) {
		super();

		if (context == null) {
			throw new IllegalArgumentException("illegal context argument");
		}
		mContext = context;
		
		mUid = UserAccount.getInstance(mContext).getUid(mContext);
		mUdid = UserAccount.getInstance(mContext).getUdid(mContext);
		mInstallId = UserAccount.getInstance(mContext).getInstallId(mContext);
		mCarrierOperator = "" + DeviceUtil.getProvidersName(mContext);
		mImsi = DeviceUtil.getIMSI(mContext);
		// Calls nextSequence once on every construction with a context, even if the event is never
		// sent.
		mActionIndex = "" + StatisticsManager.getInstance(mContext).nextSequence();
		// The launch session id is read now, so an event built before a later reportAppLaunchEvent
		// keeps the older id.
		mSessionId = AppLaunchManager.getInstance(mContext).getSessionId();
		mPlayId = StatisticsManager.getInstance(mContext).getSessionId();
		// Integer division gives whole seconds: 1,700,000,123,456 ms becomes "1700000123".
		mTimestamp = "" + System.currentTimeMillis() / 1000;
		mNetwork = "" + StatisticsUtil.getNetwork(mContext);
		mLongitude = DeviceUtil.getLongitude();
		mLat = DeviceUtil.getLat();
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		
		// Each null field is written as "", so every key is present in the output, even if a
		// setter stored null.
		json.put(KEY_EVENT_CODE, mEventCode == null ? "" : mEventCode);
		json.put(KEY_UID, mUid == null ? "" : mUid);
		json.put(KEY_UDID, mUdid == null ? "" : mUdid);
		json.put(KEY_INSTALL_ID, mInstallId == null ? "" : mInstallId);
		json.put(KEY_CARRIER_OPERATOR, mCarrierOperator == null ? "" : mCarrierOperator);
		json.put(KEY_IMSI, mImsi == null ? "" : mImsi);
		json.put(KEY_ACTION_INDEX, mActionIndex == null ? "" : mActionIndex);
		json.put(KEY_SESSION_ID, mSessionId == null ? "" : mSessionId);
		json.put(KEY_PLAY_ID, mPlayId == null ? "" : mPlayId);
		json.put(KEY_PAGE, mPageCode == null ? "" : mPageCode);
		json.put(KEY_TIMESTAMP, mTimestamp == null ? "" : mTimestamp);
		json.put(KEY_NETWORK, mNetwork == null ? "" : mNetwork);
		json.put(KEY_LONGITUDE, mLongitude == null ? "" : mLongitude);
		json.put(KEY_LAT, mLat == null ? "" : mLat);
		
		return json;
	}
	
	@Override
	public void fromJson(String event) {
		try {
			// Only this constructor can throw; when it does, all fields keep their previous
			// values.
			JSONObject json = new JSONObject(event);
			
			// optString gives "" for any missing key, so older or partial rows still load, with
			// empty fields.
			mEventCode = json.optString(KEY_EVENT_CODE);
			mUid = json.optString(KEY_UID);
			mUdid = json.optString(KEY_UDID);
			mInstallId = json.optString(KEY_INSTALL_ID);
			mCarrierOperator = json.optString(KEY_CARRIER_OPERATOR);
			mImsi = json.optString(KEY_IMSI);
			mActionIndex = json.optString(KEY_ACTION_INDEX);
			mSessionId = json.optString(KEY_SESSION_ID);
			mPlayId = json.optString(KEY_PLAY_ID);
			mPageCode = json.optString(KEY_PAGE);
			mTimestamp = json.optString(KEY_TIMESTAMP);
			mNetwork = json.optString(KEY_NETWORK);
			mLongitude = json.optString(KEY_LONGITUDE);
			mLat = json.optString(KEY_LAT);
			mLat = json.optString(KEY_LAT);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Context getContext() {
		return mContext;
	}

	public String getEventCode() {
		return mEventCode;
	}

	public void setEventCode(String eventCode) {
		this.mEventCode = eventCode;
	}

	public String getUid() {
		return mUid;
	}

	public String getUdid() {
		return mUdid;
	}

	public String getCarrierOperator() {
		return mCarrierOperator;
	}

	public String getImsi() {
		return mImsi;
	}

	public String getActionIndex() {
		return mActionIndex;
	}

	public String getSessionId() {
		return mSessionId;
	}

	public String getTimestamp() {
		return mTimestamp;
	}

	public String getNetwork() {
		return mNetwork;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public String getLat() {
		return mLat;
	}

	public String getPlayId() {
		return mPlayId;
	}

	public void setPlayId(String mPlayId) {
		this.mPlayId = mPlayId;
	}
	
	public String getInstallId() {
		return mInstallId;
	}
	
	public String getPageCode() {
		return mPageCode;
	}

	/**
	 * Page code is set only through this setter or fromJson; the context constructor leaves it "".
	 */
	public void setPageCode(String mPageCode) {
		this.mPageCode = mPageCode;
	}
}
