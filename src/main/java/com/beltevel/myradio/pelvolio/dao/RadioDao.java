/*
 * Fetches one radio's details. rtype and rid are inserted as text into the radio info query, and
 * the reply is parsed as a CommonResponse wrapping a single DataListItem for the caller's
 * callback.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.alibaba.fastjson.TypeReference;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;

public class RadioDao extends BaseDao {

    public RadioDao(Context context, String interfaceTag) {
        super(context, interfaceTag);
    }

    public void getRadioInfo(String rtype, String rid, JsonResultCallback cb) {
        String url = String.format(REQUEST_RADIO_INFO, rtype, rid);
        TypeReference<CommonResponse<DataListItem>> ref = new TypeReference<CommonResponse<DataListItem>>() {
        };
        addRequest(url, ref, cb);
    }
}
