/*
 * Holds the list of categories returned for one parent.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories under one parent.
 */
public class CategoryData {
	/**
	 * Starts empty, so the getter is non-null until it is replaced.
	 */
	private List<CategoryItem> dataList = new ArrayList<CategoryItem>();

	public List<CategoryItem> getDataList() {
		return dataList;
	}

	public void setDataList(List<CategoryItem> dataList) {
		this.dataList = dataList;
	}
}
