/*
 * Holds one labelled section of a resource list: the label's id and name and the entries shown
 * under it.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One labelled section of a resource list (label ids 100, 12, 103, 13, 14, 15).
 */
public class RecommendItem {
	private int labelId;
	private String labelName;
	/**
	 * Starts empty, so a section with no entries still returns a list.
	 */
	private List<DataListItem> dataList = new ArrayList<DataListItem>();

	public int getLabelId() {
		return labelId;
	}

	public void setLabelId(int labelId) {
		this.labelId = labelId;
	}

	public String getLabelName() {
		return labelName;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public List<DataListItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<DataListItem> dataList) {
		this.dataList = dataList;
	}
}
