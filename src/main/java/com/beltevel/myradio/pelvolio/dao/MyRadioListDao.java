/*
 * Makes four uncached requests through BaseDao: a paged my-radio list, recommended radios,
 * recommended audio, and an update report for one album id. Both recommendation calls parse their
 * reply as RecommendRadioData, and the report reply is a CommonResponse of String.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.MyRadioData;
import com.beltevel.myradio.pelvolio.dao.model.RecommendRadioData;

public class MyRadioListDao extends BaseDao {

	public MyRadioListDao(Context context, String tag) {
		super(context, tag);
	}
	
	public void getMyRadioData(int pageSize, int pageNum, JsonResultCallback callback) {
		// Paging values are formatted with %d, so pageSize 20 and pageNum 1 give
		// pagesize=20&pagenum=1.
		final String url = String.format("http://api.radio-platform.example/api/v3.1/play/myradio?pagesize=%d&pagenum=%d", pageSize, pageNum);
		this.addRequest(url, new TypeReference<CommonResponse<MyRadioData>>(){}, callback);
	}
	
	public void getRecommendRadio(JsonResultCallback callback) {
		final String url = String.format("http://api.radio-platform.example/api/v3.1/play/recommendradio");
		this.addRequest(url, new TypeReference<CommonResponse<RecommendRadioData>>(){}, callback);
	}
	
	public void getRecommendAudio(JsonResultCallback callback) {
		final String url = String.format("http://api.radio-platform.example/api/v3.1/play/recommendaudio");
		this.addRequest(url, new TypeReference<CommonResponse<RecommendRadioData>>(){}, callback);
	}
	
	public void updateStateReport(long radioId, JsonResultCallback callback) {
		// radioId is sent as the albumid parameter.
		final String url = String.format("http://api.radio-platform.example/api/v3.1/album/updatereport?albumid=%d", radioId);
		this.addRequest(url, new TypeReference<CommonResponse<String>>(){}, callback);
	}

}
