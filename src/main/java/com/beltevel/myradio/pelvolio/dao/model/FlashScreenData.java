/*
 * Holds the splash screen's settings as decoded from the server; every field is a string, and the
 * class has no logic of its own.
 */
package com.beltevel.myradio.pelvolio.dao.model;

/**
 * The splash screen: image, tap action, action type, id and how long it shows (seconds).
 */
public class FlashScreenData {
	private String img;
	private String action;
	private String actionType;
	private String oid;
	/**
	 * The display time in seconds is kept as text, so a caller must parse it into a number before
	 * timing the splash.
	 */
	private String showTime;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
}
