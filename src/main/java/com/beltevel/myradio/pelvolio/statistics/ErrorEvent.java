/*
 * Error event of stored type 2 that adds a "message" string to the common EventBase fields. toJson
 * and fromJson both run the base step first and then handle the message, so the stored JSON is one
 * flat object.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorEvent extends EventBase {
	public static final String DEFAULT_EVENT_CODE = "999999";
	private static final String KEY_MESSAGE = "message";
	private String mMessage = "";
	
	public ErrorEvent() {
		super();
	}
	
	public ErrorEvent(Context context) {
		super(context);
	}
	
	/**
	 * A null message is accepted; toJson writes it as "".
	 */
	public ErrorEvent(Context context, String message) {
		this(context);
		mMessage = message;
	}

	@Override
	public int getType() {
		// Must match case 2 in EventParser, or stored rows cannot be rebuilt as ErrorEvent.
		return 2;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put(KEY_MESSAGE, mMessage == null ? "" : mMessage);
		
		return json;
	}

	@Override
	public void fromJson(String event) {
		super.fromJson(event);
		try {
			JSONObject json = new JSONObject(event);
			// optString gives "" when the key is missing; if the JSON is malformed, the message
			// keeps its previous value.
			mMessage = json.optString(KEY_MESSAGE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}
	
}
