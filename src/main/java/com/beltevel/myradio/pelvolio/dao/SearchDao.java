/*
 * Formats a search URL from the query and paging arguments and queues it through the base DAO,
 * which passes the callback a parsed common response wrapping MyRadioData.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.MyRadioData;

public class SearchDao extends BaseDao {

	public SearchDao(Context context, String interTag) {
		super(context, interTag);
	}

	public void getRadioList(String words, long cid, int sorttype,
			int pagesize, int pagenum, JsonResultCallback cb) {
		// The arguments follow the order the REQUEST_SEARCH template expects.
		String url = String.format(REQUEST_SEARCH, words, cid, sorttype,
				pagesize, pagenum);
		// The anonymous subclass keeps the full generic type at runtime, which a plain class
		// literal would lose to erasure.
		TypeReference<CommonResponse<MyRadioData>> ref = new TypeReference<CommonResponse<MyRadioData>>() {
		};
		addRequest(url, ref, cb);
	}
}
