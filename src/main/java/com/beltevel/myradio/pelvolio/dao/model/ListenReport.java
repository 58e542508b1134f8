/*
 * Top-level listen report holding a list of ListenReportEntry catalogs. The list is null until
 * setCatalogs runs, so readers must check it first.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.List;

public class ListenReport {
    private List<ListenReportEntry> catalogs;

    /**
     * no parameter constructor
     */
    public ListenReport() {
    }

    public void setCatalogs(List<ListenReportEntry> acatalogs) {
        catalogs = acatalogs;
    }

    public List<ListenReportEntry> getCatalogs() {
        return catalogs;
    }
}
