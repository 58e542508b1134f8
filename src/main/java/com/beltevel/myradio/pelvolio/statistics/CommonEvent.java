/*
 * Base for statistic events that carry device, user, session and timing fields as strings,
 * serialized to and from one flat JSON object. The Context constructor captures them all at
 * creation from UserManager, DeviceInfo, StatisticsManager, SessionTracker and
 * NetworkTypeResolver. The no-argument constructor leaves them empty for EventFactory to refill
 * through fromJson when rows are read back from storage. MessageEvent and PlaybackEvent call
 * super.toJson and super.fromJson and add their own keys to the same object.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.user.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CommonEvent extends StatisticEvent {
	/**
	 * Fields default to empty strings; eventCode and page are never filled by the constructor and
	 * stay empty until their setters run.
	 */
	private String uid = "";
	private String udid = "";
	private String installId = "";
	private String timestamp = "";
	private String sessionId = "";
	private String playId = "";
	private String page = "";
	private String carrierOperator = "";
	private String network = "";
	private String eventCode = "";
	private String actionIndex = "";
	private String longitude = "";
	private String lat = "";
	private String imsi = "";

	/**
	 * Null for events built with the no-argument constructor, such as those rebuilt by
	 * EventFactory.
	 */
	protected Context context;

	public CommonEvent() {
	}

	public CommonEvent(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("illegal context argument");
		}
		this.context = context;

		uid = UserManager.getInstance(context).getUid(context);
		udid = UserManager.getInstance(context).getGuestId(context);
		installId = UserManager.getInstance(context).getInstallId(context);
		carrierOperator = DeviceInfo.getCarrier(context) + "";
		imsi = DeviceInfo.getSubscriberId2(context);
		// actionIndex and the two session ids are captured at construction, so an event keeps them
		// even if the session changes before it is uploaded.
		actionIndex = StatisticsManager.getInstance(context).nextSequence() + "";
		// sessionId comes from SessionTracker, while playId is StatisticsManager's own session id.
		sessionId = SessionTracker.getInstance(context).getSessionId();
		playId = StatisticsManager.getInstance(context).getSessionId();
		// Seconds since the epoch: 1700000000999 ms becomes "1700000000".
		timestamp = (System.currentTimeMillis() / 1000L) + "";
		network = NetworkTypeResolver.getNetworkType(context) + "";
		longitude = DeviceInfo.getEmptyValue();
		lat = DeviceInfo.getPlaceholder();
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// Null fields are written as empty strings so every key is present in the output.
		json.put("eventCode", eventCode == null ? "" : eventCode);
		json.put("uid", uid == null ? "" : uid);
		json.put("udid", udid == null ? "" : udid);
		json.put("installId", installId == null ? "" : installId);
		json.put("carrierOperator", carrierOperator == null ? "" : carrierOperator);
		json.put("imsi", imsi == null ? "" : imsi);
		json.put("actionIndex", actionIndex == null ? "" : actionIndex);
		json.put("sessionId", sessionId == null ? "" : sessionId);
		json.put("playId", playId == null ? "" : playId);
		json.put("page", page == null ? "" : page);
		json.put("timestamp", timestamp == null ? "" : timestamp);
		json.put("network", network == null ? "" : network);
		json.put("longitude", longitude == null ? "" : longitude);
		json.put("lat", lat == null ? "" : lat);
		return json;
	}

	@Override
	public void fromJson(String value) {

		try {
			JSONObject json = new JSONObject(value);
			// optString returns "" for a missing key, so a field absent from the stored object is
			// restored as empty. If value is not valid JSON, the exception is printed and the
			// fields keep their current values.
			eventCode = json.optString("eventCode");
			uid = json.optString("uid");
			udid = json.optString("udid");
			installId = json.optString("installId");
			carrierOperator = json.optString("carrierOperator");
			imsi = json.optString("imsi");
			actionIndex = json.optString("actionIndex");
			sessionId = json.optString("sessionId");
			playId = json.optString("playId");
			page = json.optString("page");
			timestamp = json.optString("timestamp");
			network = json.optString("network");
			longitude = json.optString("longitude");
			lat = json.optString("lat");
			lat = json.optString("lat");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public String getUid() {
		return uid;
	}

	public String getUdid() {
		return udid;
	}

	public String getCarrierOperator() {
		return carrierOperator;
	}

	public String getImsi() {
		return imsi;
	}

	public String getActionIndex() {
		return actionIndex;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getNetwork() {
		return network;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLat() {
		return lat;
	}

	public String getPlayId() {
		return playId;
	}

	public void setPlayId(String playId) {
		this.playId = playId;
	}

	public String getInstallId() {
		return installId;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
