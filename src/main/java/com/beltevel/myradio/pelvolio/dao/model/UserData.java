package com.beltevel.myradio.pelvolio.dao.model;

/**
 * The user id a login answers with.
 */
public class UserData {
	private String uid;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
