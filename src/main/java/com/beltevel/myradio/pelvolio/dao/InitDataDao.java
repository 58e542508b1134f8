/*
 * Issues two uncached startup requests through BaseDao, one for init data and one for the push
 * server address. The second URL is on the user host, so getCommonParams gives it an action value
 * instead of the app fields the first request gets.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.InitData;
import com.beltevel.myradio.pelvolio.dao.model.PushAddress;

public class InitDataDao extends BaseDao {

	public InitDataDao(Context context, String tag) {
		super(context, tag);
	}
	
	public void getInitData(JsonResultCallback callback) {
		final String url = "http://api.radio-platform.example/api/v3.1/terminal/init";
		this.addRequest(url, new TypeReference<CommonResponse<InitData>>(){}, callback);
	}
	
	public void getKaolaPushBoker(JsonResultCallback callback) {
		final String url = "http://user.radio-platform.example/push/api/getserver";
		this.addRequest(url, new TypeReference<CommonResponse<PushAddress>>(){}, callback);
	}
	

}
