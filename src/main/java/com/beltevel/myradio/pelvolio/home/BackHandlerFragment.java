/*
 * Base fragment that registers itself as the hosting activity's current page while resumed and
 * clears that registration with null on pause. Subclasses supply handleBackPressed for that
 * activity to call.
 */
package com.beltevel.myradio.pelvolio.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandlerFragment extends Fragment {
    protected PageChangeListener backHandler;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is checked once here, so backHandler is non-null in onResume and onPause; a
        // host lacking PageChangeListener fails at creation.
        if(!(getActivity() instanceof PageChangeListener)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
        this.backHandler = (PageChangeListener)getActivity();
    }
    @Override
    public void onResume() {
        super.onResume();
        backHandler.onPageChanged(this);
    }
    @Override
    public void onPause() {
    	super.onPause();
        backHandler.onPageChanged(null);
    }
    public abstract boolean handleBackPressed();

}
