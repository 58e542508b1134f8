/*
 * Empty base class for the plugin event types; it holds no state of its own.
 */
package com.beltevel.myradio.pelvolio.auto.EventBean;

public class AbsPluginEvent {
}
