/*
 * Event of stored type 3 whose JSON holds only "audioId". toJson starts from a new object rather
 * than the base JSON, so EventBase fields are neither written nor read back.
 */
package com.beltevel.myradio.pelvolio.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class RecycleEvent extends EventBase {
	private static final String KEY_AUDIO_ID = "audioId";
	private String mAudioId = "";
	
	/**
	 * No context constructor exists, so the base fields stay empty unless set some other way.
	 */
	public RecycleEvent() {
		super();
	}

	@Override
	public int getType() {
		return 3;
	}
	
	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		
		json.put(KEY_AUDIO_ID, mAudioId == null ? "" : mAudioId);
		
		return json;
	}

	@Override
	public void fromJson(String event) {
		try {
			JSONObject json = new JSONObject(event);
			// optString gives "" when the key is missing; on malformed JSON the id keeps its
			// previous value.
			mAudioId = json.optString(KEY_AUDIO_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getAudioId() {
		return mAudioId;
	}

	public void setAudioId(String audioId) {
		this.mAudioId = audioId;
	}
}
