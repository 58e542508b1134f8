/*
 * Integer status codes for a download item, compared by exact equality; finished is 256, kept
 * apart from the consecutive codes 1 to 5.
 */
package com.beltevel.myradio.pelvolio.download.model;

public class DownloadStatus{
	/**
	 * 等待下载
	 */
	public static final int STATUS_PENDING       =  1;
	/**
	 * 下载中
	 */
	public static final int STATUS_RUNNING       =  2;
	/**
	 * 已暂停
	 */
	public static final int STATUS_PAUSE         =  3; 
	/**
	 * 失败
	 */
	public static final int STATUS_FAILED        =  4;  
	/**
	 * 已删除
	 */
	public static final int STATUS_DELETED     	 =  5;
	/**
	 * 下载完成
	 */	
	public static final int STATUS_FINISHED      =  0x100; //256  

}
