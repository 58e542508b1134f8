/*
 * Pairs an AudioInfo with an int skip flag. Both keep Java defaults, null and 0, until their
 * setters run.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class AudioListItem {

	private int isSkip;

	private AudioInfo audioInfo;

	public int getIsSkip() {
		return isSkip;
	}

	public void setIsSkip(int isSkip) {
		this.isSkip = isSkip;
	}

	public AudioInfo getAudioInfo() {
		return audioInfo;
	}

	public void setAudioInfo(AudioInfo audioInfo) {
		this.audioInfo = audioInfo;
	}

}
