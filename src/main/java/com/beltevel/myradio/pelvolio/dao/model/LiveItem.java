package com.beltevel.myradio.pelvolio.dao.model;

/**
 * An entry of LiveListData.
 */
public class LiveItem {
}
