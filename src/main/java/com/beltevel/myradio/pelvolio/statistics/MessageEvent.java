/*
 * Statistic event of type 2 that adds a message string to the common fields. toJson and fromJson
 * extend the parent's single JSON object with a message key.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEvent extends CommonEvent {
	private String message = "";

	public MessageEvent() {
	}

	public MessageEvent(Context context) {
		super(context);
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("message", message == null ? "" : message);
		return json;
	}

	@Override
	public void fromJson(String value) {
		// The parent reads the common fields first, then the value is parsed again for message
		// alone.
		super.fromJson(value);

		try {
			JSONObject json = new JSONObject(value);
			message = json.optString("message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
