/*
 * Holds an int interrupted flag and a playlist of PlaylistItem. The list starts empty, so
 * getPlayList returns non-null unless setPlayList is given null.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

public class InterruptPlaylistData {
	private int hasInterrupted;

	private List<PlaylistItem> playList = new ArrayList<PlaylistItem>();

	public int getHasInterrupted() {
		return hasInterrupted;
	}

	public void setHasInterrupted(int hasInterrupted) {
		this.hasInterrupted = hasInterrupted;
	}

	public List<PlaylistItem> getPlayList() {
		return playList;
	}

	public void setPlayList(List<PlaylistItem> playList) {
		this.playList = playList;
	}
}
