/*
 * Holds one category as the server sends it, with its display colour and its sub-category flag.
 */
package com.beltevel.myradio.pelvolio.dao.model;

/**
 * One category: id, name, its colour ("#rrggbb") and whether it has sub-categories (1).
 */
public class CategoryItem {
	private String categoryId;
	private String categoryName;
	/**
	 * Kept as the text "#rrggbb", so a view has to parse it into a colour.
	 */
	private String rgb;
	/**
	 * An int flag, not a boolean: 1 means the category has sub-categories.
	 */
	private int hasSub;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getRgb() {
		return rgb;
	}

	public void setRgb(String rgb) {
		this.rgb = rgb;
	}

	public int getHasSub() {
		return hasSub;
	}

	public void setHasSub(int hasSub) {
		this.hasSub = hasSub;
	}
}
