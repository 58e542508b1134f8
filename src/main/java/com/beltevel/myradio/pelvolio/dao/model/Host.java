package com.beltevel.myradio.pelvolio.dao.model;

/**
 * A host (presenter) of a radio.
 */
public class Host {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
