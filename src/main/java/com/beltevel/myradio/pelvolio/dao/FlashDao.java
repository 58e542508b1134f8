/*
 * Makes one uncached request for flash screen data, parsed as a CommonResponse of FlashScreenData
 * and verified by BaseDao before it reaches the callback.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.FlashScreenData;

public class FlashDao extends BaseDao {
	public FlashDao(Context context, String tag) {
		super(context, tag);
	}
	
	public void getFlashScreenData(JsonResultCallback callback) {
		final String url = "http://api.radio-platform.example/api/v3.1/terminal/focus";
		this.addRequest(url, new TypeReference<CommonResponse<FlashScreenData>>(){}, callback);
	}
}
