/*
 * Holds a single install id. It starts as an empty string, so the getter returns non-null until a
 * setter passes null.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class ActiveData {
	
	private String installid = "";

	public String getInstallid() {
		return installid;
	}

	public void setInstallid(String installid) {
		this.installid = installid;
	}
	
	@Override
	public String toString() {
		return "ActiveData [installid=" + installid + "]";
	}
	
	
}
