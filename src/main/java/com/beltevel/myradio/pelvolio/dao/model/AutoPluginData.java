/*
 * Describes one car plugin from the plugin list: its package, version, download URL, size,
 * checksum and logo, plus whether a service is to be launched. It implements Serializable so an
 * instance can be passed or stored whole.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.io.Serializable;

/**
 * One car plugin of the plugin list; installed is set locally.
 */
public class AutoPluginData implements Serializable {

	/**
	 * Pinned so Java serialization does not derive the id from the class shape; keep it when only
	 * compatible changes are made to the fields.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String packageName;
	/**
	 * The version code and the size are kept as strings, not numbers.
	 */
	private String versionCode;
	private String apkSize;
	private String apkUrl;
	private String md5;
	private String logo;
	private boolean launchService;
	private boolean installed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public boolean isLaunchService() {
		return launchService;
	}

	public void setLaunchService(boolean launchService) {
		this.launchService = launchService;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
