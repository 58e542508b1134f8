/*
 * Statistic event of type 3 holding only an audio id, written to and read from a JSON object under
 * the key audioId.
 */
package com.beltevel.myradio.pelvolio.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioEvent extends CommonEvent {
	private String audioId = "";

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// Builds a new object rather than calling the parent, so the common fields are not
		// included.
		JSONObject json = new JSONObject();
		json.put("audioId", audioId == null ? "" : audioId);
		return json;
	}

	@Override
	public void fromJson(String value) {
		try {
			JSONObject json = new JSONObject(value);
			audioId = json.optString("audioId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}
}
