/*
 * Public-field radio record with separate id and radioId strings, plus type, title, image,
 * listener count, description and a long num.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class RadioData {
	public String id;
	public String radioId;
	public int type;
	public String title;
	public String imageUrl;
	public int listeningPeople;
	public String description;
	public long num;

	/**
	 * No parameter constructor
	 */
	public RadioData() {
	}
}
