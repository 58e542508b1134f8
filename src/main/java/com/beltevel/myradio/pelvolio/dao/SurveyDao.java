/*
 * Sends the chosen interest ids to the survey endpoint. The ids are URL-encoded as UTF-8 first, so
 * "1,2" becomes "1%2C2" in the query. If encoding throws, the method logs and returns without
 * calling the callback, although every Java platform must support UTF-8.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SurveyDao extends BaseDao {
	private static final Logger logger = LoggerFactory.getLogger(SurveyDao.class);

	public SurveyDao(Context context, String interfaceTag) {
		super(context, interfaceTag);
	}

	public void postSurveyData(String ids, JsonResultCallback callback) {
		String url;
		try {
			url = String.format(REQUEST_SURVEY, URLEncoder.encode(ids, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			logger.warn("UnsupportedEncodingException : {}" + e.toString());
			return;
		}
		TypeReference<CommonResponse<String>> ref = new TypeReference<CommonResponse<String>>() {
		};
		addRequest(url, ref, callback);
	}
}
