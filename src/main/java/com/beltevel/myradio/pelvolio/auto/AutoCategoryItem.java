package com.beltevel.myradio.pelvolio.auto;

/**
 * One entry of the open platform's category and content lists: id, name, image and description.
 */
public class AutoCategoryItem {

	private String cid;
	private String name;
	private String img;
	private String description;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
