/*
 * Public-field record with id, int type, name, avatar and introduction, all assigned directly by
 * callers.
 */
package com.beltevel.myradio.pelvolio.dao.model;

public class CelebrityData {
    public String id;
    public int type;
    public String name;
    public String avatar;
    public String introduction;

    /**
     * No parameter constructor
     */
    public CelebrityData() {
    }
}
