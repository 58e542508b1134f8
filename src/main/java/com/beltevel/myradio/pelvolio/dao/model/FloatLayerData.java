package com.beltevel.myradio.pelvolio.dao.model;

/**
 * A float layer (overlay): its image, the action URL, the action type ("4" opens the web page) and its id.
 */
public class FloatLayerData {
	private String img;
	private String action;
	private String actionType;
	private String oid;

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
}
