/*
 * Base fragment that registers itself with its hosting activity as the shown fragment while
 * resumed, clears that registration when paused, and leaves onBackPressed for subclasses to
 * implement.
 */
package com.beltevel.myradio.pelvolio.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class AbsHomeActivityFragment extends Fragment {

    protected IHomeActivityFragment homeActivityFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is resolved in onCreate, so onResume and onPause depend on it being set; a host
        // that is not an IHomeActivityFragment fails here with ClassCastException.
        if (getActivity() instanceof IHomeActivityFragment) {
            homeActivityFragment = (IHomeActivityFragment) getActivity();
        } else {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        homeActivityFragment.setShowFragment(this);// 如果产生子Fragment，注意在子Fragment重写onResume时调用本类这个方法。
    }

    @Override
    public void onPause() {
        super.onPause();
        homeActivityFragment.setShowFragment(null);// 如果产生子Fragment，注意在子Fragment重写onPause时调用本类这个方法。
    }

    public abstract boolean onBackPressed();
}
