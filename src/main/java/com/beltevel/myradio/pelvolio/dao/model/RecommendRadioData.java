/*
 * Holds a list of recommended radios or audios, which starts empty until setDataList replaces it.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended radios or audios.
 */
public class RecommendRadioData {
	private List<DataListItem> dataList = new ArrayList<DataListItem>();

	public List<DataListItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<DataListItem> dataList) {
		this.dataList = dataList;
	}
}
