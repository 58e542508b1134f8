/*
 * Root of the statistic event types: holds the table row id and type code, and supplies empty JSON
 * defaults that subclasses extend.
 */
package com.beltevel.myradio.pelvolio.statistics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StatisticEvent {
	private long id;
	private int type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		return json;
	}

	public void fromJson(String value) {
	}
}
