/*
 * Serializable wrapper around a list of AutoPluginData. The list starts null, and toString prints
 * it through the list's own toString.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.io.Serializable;
import java.util.List;

public class AutoPluginDataList implements Serializable {

	private List<AutoPluginData> dataList;

	public List<AutoPluginData> getDataList() {
		return dataList;
	}

	public void setDataList(List<AutoPluginData> dataList) {
		this.dataList = dataList;
	}

	@Override
	public String toString() {
		return "AutoPluginDataList [dataList=" + dataList + "]";
	}

}
