/*
 * Carries an int interrupted flag and a list of AudioInfo. The list starts null, so callers must
 * null-check getDataList before iterating it.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.List;

public class InterruptedData {
    private int hasInterrupted;
    private List<AudioInfo> dataList;

    /**
     * no parameter constructor
     */
    public InterruptedData() {
    }

    public void setHasInterrupted(int aHasInterrupted) {
        hasInterrupted = aHasInterrupted;
    }

    public int getHasInterrupted() {
        return hasInterrupted;
    }

    public void setDataList(List<AudioInfo> adataList) {
        dataList = adataList;
    }

    public List<AudioInfo> getDataList() {
        return dataList;
    }
}
