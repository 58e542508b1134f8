/*
 * Statistic event of type 1 carrying playback details as strings on top of the common fields:
 * radio and audio ids, result, refer and timing values. It is serialized into the parent's flat
 * JSON object with lowercase keys that differ from the field names, and EventFactory restores it
 * through fromJson. SessionTracker also uses it for launch reports, setting eventCode and putting
 * the startup type in eventType.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackEvent extends CommonEvent {
	private String eventType = "";
	private String eventId = "";
	private String result = "";
	private String radioId = "";
	private String audioId = "";
	private String refer = "";
	private String playTime = "";
	private String duration = "";
	private String startTime = "";
	private String endTime = "";

	public PlaybackEvent() {
	}

	/**
	 * Use this constructor for new events so the common fields are captured; the no-argument one
	 * is for rebuilding from storage.
	 */
	public PlaybackEvent(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();

		// eventType is stored under the key type inside the JSON value. This is separate from
		// getType, whose constant 1 goes into the table's type column.
		json.put("type", eventType == null ? "" : eventType);
		json.put("eventid", eventId == null ? "" : eventId);
		json.put("result", result == null ? "" : result);
		json.put("radioid", radioId == null ? "" : radioId);
		json.put("audioid", audioId == null ? "" : audioId);
		json.put("refer", refer == null ? "" : refer);
		json.put("playtime", playTime == null ? "" : playTime);
		json.put("duration", duration == null ? "" : duration);
		json.put("starttime", startTime == null ? "" : startTime);
		json.put("endtime", endTime == null ? "" : endTime);

		return json;
	}

	@Override
	public void fromJson(String value) {
		// Keys must match those written by toJson exactly, such as eventid and radioid; a mismatch
		// silently restores an empty string.
		super.fromJson(value);

		try {
			JSONObject json = new JSONObject(value);
			eventType = json.optString("type");
			eventId = json.optString("eventid");
			result = json.optString("result");
			radioId = json.optString("radioid");
			audioId = json.optString("audioid");
			refer = json.optString("refer");
			playTime = json.optString("playtime");
			duration = json.optString("duration");
			startTime = json.optString("starttime");
			endTime = json.optString("endtime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getRadioId() {
		return radioId;
	}

	public void setRadioId(String radioId) {
		this.radioId = radioId;
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getRefer() {
		return refer;
	}

	public void setRefer(String refer) {
		this.refer = refer;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
}
