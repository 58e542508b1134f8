/*
 * Asks the API for float layer data at one position, sent as the position query value, through
 * BaseDao's uncached path, and parses the reply as a CommonResponse of FloatLayerData.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.FloatLayerData;

public class FloatLayerDao extends BaseDao {
	
	/**
	 * Position values for getFloatLayerData. They are strings because they are formatted straight
	 * into the query, and their numbers do not follow declaration order: share is 2 and the share
	 * button is 3.
	 */
	public static final String FLOAT_LAYER_POSITION_PLAYER_BUTTON = "1";
	public static final String FLOAT_LAYER_POSITION_PLAYER_SHARE_BUTTON = "3";
	public static final String FLOAT_LAYER_POSITION_PLAYER_SHARE = "2";
	public static final String FLOAT_LAYER_POSITION_PLAYER_LIKE = "4";
	public static final String FLOAT_LAYER_POSITION_SETTING_BANNER = "5";

	public FloatLayerDao(Context context, String tag) {
		super(context, tag);
	}
	
	public void getFloatLayerData(String position, JsonResultCallback callback) {
		final String url = String.format("http://api.radio-platform.example/api/v3.1/floatlayer?position=%s", position);
		this.addRequest(url, new TypeReference<CommonResponse<FloatLayerData>>(){}, callback);
	}

}
