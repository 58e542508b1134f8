/*
 * Requests the resource list for an id string, placed as given in the ids query value. The reply,
 * typed as a CommonResponse of RecommendData, goes to the caller's callback.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.RecommendData;

public class RecommendDao extends BaseDao {
	public RecommendDao(Context context, String interfaceTag) {
		super(context, interfaceTag);
	}

	public void getRecommendData(String id, JsonResultCallback callback) {
		String url = String.format(REQUEST_RECOMMEND_LIST, id);
		TypeReference<CommonResponse<RecommendData>> ref = new TypeReference<CommonResponse<RecommendData>>() {
		};
		addRequest(url, ref, callback);
	}
}
