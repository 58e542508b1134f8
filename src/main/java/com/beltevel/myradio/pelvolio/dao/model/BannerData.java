/*
 * Plain public-field holder for one banner's image, type, id, url and title.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class BannerData {

	public String bannerImage;
	public int type;
	public String id;
	public String url;
	public String title;

	/**
	 * No parameter constructor
	 */
	public BannerData() {
	}
}
