/*
 * Holds the request URLs for the auto endpoints. Each endpoint adds its path to the shared base,
 * while the plugin-list URL is a format string with one %s for its query value.
 */
package com.beltevel.myradio.pelvolio.auto;

public class AutoRequestApi {

	public static final String AUTO_REQUEST_BASE = "http://open.radio.example/v1/";
	//车机版激活
	public static final String AUTO_ACTIVE = AUTO_REQUEST_BASE + "app/active";
	//车机版初始化
	public static final String AUTO_INIT = AUTO_REQUEST_BASE + "app/init";
	//分类列表
	public static final String AUTO_GET_CATEGORY_LIST = AUTO_REQUEST_BASE + "category/sublist";
	
	//内容列表
	public static final String AUTO_RADIO_LIST = AUTO_REQUEST_BASE + "content/list";
	
	
	/** 插件列表地址 */
	public static final String REQUEST_AUTO_PLUGIN = "http://api.radio.example/api/v3.1/terminal/pluginlist?basevcode=%s";
}
