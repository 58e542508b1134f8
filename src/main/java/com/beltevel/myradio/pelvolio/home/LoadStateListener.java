/*
 * Callback pair that is told when loading starts and when it finishes.
 */
package com.beltevel.myradio.pelvolio.home;

public interface LoadStateListener {

	public void onLoadStart();

	public void onLoadFinish();
}
