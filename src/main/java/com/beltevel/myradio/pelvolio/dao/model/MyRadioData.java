package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of radios (followed radios or search results); haveNext 0 means there is no further page.
 */
public class MyRadioData {
	private int haveNext;
	private int nextPage;
	private List<DataListItem> dataList = new ArrayList<DataListItem>();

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

	public List<DataListItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<DataListItem> dataList) {
		this.dataList = dataList;
	}
}
