/*
 * Holds one page of an album's programmes as decoded from the server, with the paging fields a
 * caller needs to ask for the next page.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an album's programmes; haveNext 0 means there is no further page.
 */
public class AlbumPlaylistData {
	private int haveNext;
	private int nextPage;
	/**
	 * Starts empty, so the getter returns a list until setDataList replaces it.
	 */
	private List<AudioInfo> dataList = new ArrayList<AudioInfo>();

	public int getHaveNext() {
		return haveNext;
	}

	public void setHaveNext(int haveNext) {
		this.haveNext = haveNext;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public List<AudioInfo> getDataList() {
		return dataList;
	}

	public void setDataList(List<AudioInfo> dataList) {
		this.dataList = dataList;
	}
}
