/*
 * Follow-change listener with a string tag that defaults to empty; onRadioFollowChanged does
 * nothing here.
 */
package com.beltevel.myradio.pelvolio.home;

public class OnRadioFollowChangedListener {
	private String mTag = "";

	public void setTag(String tag) {
		this.mTag = tag;
	}

	public String getTag() {
		return this.mTag;
	}

	void onRadioFollowChanged(String radioId, boolean follow) {
	}
}
