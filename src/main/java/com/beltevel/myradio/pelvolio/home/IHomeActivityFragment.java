/*
 * Declares the operations a home-screen host uses to register and display an
 * AbsHomeActivityFragment.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.Intent;

public interface IHomeActivityFragment {

	void setShowFragment(AbsHomeActivityFragment fragment);
	
	void showFragment(Intent intent);
}
