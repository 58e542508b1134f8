/*
 * Requests the category list for one fid through BaseDao's uncached path and parses the reply as a
 * CommonResponse of CategoryData.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.CategoryData;

public class CategoryDao extends BaseDao {
	
	public CategoryDao(Context context, String tag) {
		super(context, tag);
	}
	
	public void getCategoryList(String fid, JsonResultCallback callback) {
		// fid is formatted with %s and not encoded, so a null fid is sent as the text "null".
		final String url = String.format("http://api.radio-platform.example/api/v3.1/category/list?fid=%s", fid);
		this.addRequest(url, new TypeReference<CommonResponse<CategoryData>>(){}, callback);
	}
}
