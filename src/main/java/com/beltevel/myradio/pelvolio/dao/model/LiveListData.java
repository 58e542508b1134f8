/*
 * Wraps a list of LiveItem. The list is null until setDataList runs, so getDataList can return
 * null.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.List;

public class LiveListData {

    private List<LiveItem> dataList;

    /**
     * no parameter constructor
     */
    public LiveListData() {
    }

    public List<LiveItem> getDataList() {
        return dataList;
    }

    public void setDataList(List<LiveItem> dataList) {
        this.dataList = dataList;
    }

}
