/*
 * Wraps a list of RecommendItem that starts empty. toString prints the list, so each item appears
 * through its own toString.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

public class RecommendData {
	private List<RecommendItem> dataList = new ArrayList<RecommendItem>();

	public List<RecommendItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<RecommendItem> dataList) {
		this.dataList = dataList;
	}

	@Override
	public String toString() {
		return "RecommendData [dataList=" + dataList + "]";
	}

}
