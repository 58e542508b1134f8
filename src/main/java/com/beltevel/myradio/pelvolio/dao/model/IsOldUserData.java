package com.beltevel.myradio.pelvolio.dao.model;

/**
 * The old-user check: flag 1 means an old user.
 */
public class IsOldUserData {
	private int flag;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}
}
