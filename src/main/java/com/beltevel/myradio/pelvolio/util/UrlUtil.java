/*
 * Small static helpers for building request URLs: one swaps the path segment in front of the file
 * extension, and the other appends form-encoded query pairs.
 */
package com.beltevel.myradio.pelvolio.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
	public static synchronized String replaceUrlSuffix(String fileSuffix,String url){
		String resultUrl="";
		if(url==null)
			resultUrl="";
		else if(fileSuffix==null || "".equals(fileSuffix))
			resultUrl=url;
		else{
			int index_suffix=url.lastIndexOf(".");//后缀索引
			int index_resolution=url.lastIndexOf("/");//清晰度索引
			// Keeps the text before the last "/", inserts fileSuffix, then keeps the text from the
			// last "." on, so "a/b/hd.mp4" with "/sd" becomes "a/b/sd.mp4".
			if(index_suffix>=0 && index_resolution>=0 && !StringUtils.isEmpty(url))
				resultUrl=url.substring(0,index_resolution)+ fileSuffix +url.substring(index_suffix);
			else
				resultUrl=url;
		}
		
		return resultUrl;
	}
	
	/**
	 * Append params to URL with specified encoding 
	 */
	public static void appendEncodedParam(StringBuilder builder, String name, String value) {
		// Empty names or values are skipped silently rather than written as "name=".
		if (builder == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
			return;
		}
		
		try {
			String encodedName = URLEncoder.encode(name, "UTF-8");
			String encodedValue = URLEncoder.encode(value, "UTF-8");
			// Each pair ends with "&", so the caller must drop the last one, and name "q" with
			// value "a b" adds "q=a+b&".
			builder.append(encodedName).append("=").append(encodedValue).append("&");
		} catch (UnsupportedEncodingException e) {
			// Do nothing
		}	
	}
}
