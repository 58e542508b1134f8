package com.beltevel.myradio.pelvolio.auto;

import java.util.ArrayList;
import java.util.List;

/**
 * The open platform's content list of a category.
 */
public class AutoRadioList {

	private List<AutoCategoryItem> list = new ArrayList<AutoCategoryItem>();

	public List<AutoCategoryItem> getList() {
		return list;
	}

	public void setList(List<AutoCategoryItem> list) {
		this.list = list;
	}
}
