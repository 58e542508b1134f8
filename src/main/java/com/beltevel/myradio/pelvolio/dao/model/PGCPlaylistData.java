/*
 * Wraps a list of AudioInfo that starts as an empty ArrayList, so getDataList is non-null unless
 * setDataList is given null.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

public class PGCPlaylistData {
    private List<AudioInfo> dataList = new ArrayList<AudioInfo>();

    /**
     * no parameter constructor
     */
    public PGCPlaylistData() {
    }

    public List<AudioInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<AudioInfo> dataList) {
        this.dataList = dataList;
    }
}
