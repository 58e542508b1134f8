/*
 * Builds a version-check request. The fixed endpoint goes through the inherited
 * getChargedCommonParamsUrl, is wrapped in a JsonStringRequest with the caller's listeners, and is
 * passed to addRequest.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.android.volley.Response;

public class VersionCheckDao extends BaseDao {

	public VersionCheckDao(Context mContext, String tag) {
		super(mContext, tag);
	}

	public void executeVersionCheck(Response.Listener<String> listener, Response.ErrorListener errorListener) {
		String newUrl = getChargedCommonParamsUrl("http://api.radio.example/api/v3.1/terminal/vc");
		JsonStringRequest request = new JsonStringRequest(newUrl, listener, errorListener);
		addRequest(request, null);
	}

}
