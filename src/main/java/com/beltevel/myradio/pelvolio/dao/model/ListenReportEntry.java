/*
 * One report catalog: a name, a listen proportion and a list of ListenReportSubEntry labels. All
 * three stay null until their setters run.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.List;

public class ListenReportEntry {
    private String name;
    /**
     * Stored as text rather than a number, so any parsing or formatting is left to the caller;
     * null until set.
     */
    private String listenProportion;
    private List<ListenReportSubEntry> labels;

    /**
     * no parameter constructor
     */
    public ListenReportEntry() {
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public String getListenProportion() {
        return listenProportion;
    }

    public void setListenProportion(String alistenProportion) {
        listenProportion = alistenProportion;
    }

    public List<ListenReportSubEntry> getLabels() {
        return labels;
    }

    public void setLabels(List<ListenReportSubEntry> alabels) {
        labels = alabels;
    }
}
