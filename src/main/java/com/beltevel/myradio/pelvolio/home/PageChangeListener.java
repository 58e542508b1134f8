/*
 * Callback that is handed a BackHandlerFragment when the page changes.
 */
package com.beltevel.myradio.pelvolio.home;

public interface PageChangeListener {
	public void onPageChanged(BackHandlerFragment backHandlerFragment);
}
