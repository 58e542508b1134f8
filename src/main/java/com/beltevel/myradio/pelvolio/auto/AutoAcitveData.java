/*
 * Mutable holder for one openid string, with a plain setter and getter.
 */
package com.beltevel.myradio.pelvolio.auto;

public class AutoAcitveData {
    private String openid;

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getOpenid() {
        return openid;
    }
}
