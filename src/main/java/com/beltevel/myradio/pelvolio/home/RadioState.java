/*
 * Holds a string tag, initially empty; setRadioFollowed does nothing.
 */
package com.beltevel.myradio.pelvolio.home;

public class RadioState {
	private String tag = "";

	void setRadioFollowed(String programId, boolean followed) {
		// 空实现
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}
}
