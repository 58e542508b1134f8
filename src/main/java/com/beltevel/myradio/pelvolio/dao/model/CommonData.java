/*
 * Wraps a list of CommonDataList objects; the list is null until setDataList is called.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.List;

public class CommonData {

	private List<CommonDataList> dataList;

	public List<CommonDataList> getDataList() {
		return dataList;
	}

	public void setDataList(List<CommonDataList> dataList) {
		this.dataList = dataList;
	}

}
