/*
 * Reports a share event to a fixed endpoint and takes no arguments. Callers get no result back:
 * the internal callback only logs the parsed result on success at info level, or the status code
 * on error at warn level.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareReportDao extends BaseDao {
	private static final Logger logger = LoggerFactory.getLogger(ShareReportDao.class);

	public ShareReportDao(Context context, String interTag) {
		super(context, interTag);
	}

	public void reportShare() {
		String url = REQUEST_SHARE_REPORT;
		TypeReference<CommonResponse<String>> ref = new TypeReference<CommonResponse<String>>() {
		};
		addRequest(url, ref, new JsonResultCallback() {

			@Override
			public void onResult(Object result) {
				logger.info("reportShare success: {}", result);
			}

			@Override
			public void onError(int status) {
				logger.warn("reportShare fail: {}", status);
			}
		});
	}
}
