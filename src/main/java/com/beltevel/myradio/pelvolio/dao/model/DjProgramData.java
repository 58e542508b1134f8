/*
 * Public-field record holding an id, int type, host string, radio name and description, image and
 * update name.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class DjProgramData {
	public String id;
	public int type;
	public String host;
	public String radioName;
	public String radioDesc;
	public String img;
	public String updateName;

	/**
	 * No parameter constructor
	 */
	public DjProgramData() {
	}
}
