/*
 * Requests the typed radio list for the given ids, which go into the ids query value as given. The
 * reply is expected as a CommonResponse wrapping RecommendData, the same type RecommendDao reads.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.RecommendData;

public class PublicRadioListDao extends BaseDao {

	public PublicRadioListDao(Context context, String interTag) {
		super(context, interTag);
	}

	public void getPublicRadioList(String id, JsonResultCallback cb) {
		String url = String.format(REQUEST_PUBLIC_RADIO_LIST, id);
		TypeReference<CommonResponse<RecommendData>> ref = new TypeReference<CommonResponse<RecommendData>>() {
		};
		addRequest(url, ref, cb);
	}
}
