/*
 * Plugin event holding a package name and an install action string. The constructor sets both, and
 * toString prints them with installAction first.
 */
package com.beltevel.myradio.pelvolio.auto.EventBean;

public class PluginParamEvent extends AbsPluginEvent{
    public String installAction;
    public String packageName;

    /**
     * The argument order is package name, then action, which is the reverse of the field order.
     */
    public PluginParamEvent(String packageName, String installAction) {
        this.packageName = packageName;
        this.installAction = installAction;
    }

    @Override
    public String toString() {
        return "PluginParamEvent{" +
                "installAction='" + installAction + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
