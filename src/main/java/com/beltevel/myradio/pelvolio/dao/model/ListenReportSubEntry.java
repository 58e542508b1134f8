package com.beltevel.myradio.pelvolio.dao.model;

/**
 * A label of a ListenReportEntry.
 */
public class ListenReportSubEntry {
}
