package com.beltevel.myradio.pelvolio.dao.model;

/**
 * An entry of CommonData.
 */
public class CommonDataList {
}
