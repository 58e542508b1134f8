/*
 * Wraps support-library fragment transactions for an Activity that must be a FragmentActivity; any
 * other Activity fails the cast. replaceFragment and replaceFragmentWithAnimations set up the
 * animations, then showFragment maps a tag to a new fragment, adds it to a container, pushes a
 * back-stack entry and commits. Other methods show, hide or remove a given fragment, or look one
 * up by tag. Every commit uses commitAllowingStateLoss, so these calls do not throw after the
 * Activity has saved its state.
 */
package com.beltevel.myradio.pelvolio.util;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.home.AboutUsFragment;
import com.beltevel.myradio.pelvolio.home.CategoryFragment;
import com.beltevel.myradio.pelvolio.home.DownloadedProgramFragment;
import com.beltevel.myradio.pelvolio.home.DownloadingProgramFragment;
import com.beltevel.myradio.pelvolio.home.HistoryFragment;
import com.beltevel.myradio.pelvolio.home.RadioDetailFragment;
import com.beltevel.myradio.pelvolio.home.ShutdownTimerFragment;
import com.beltevel.myradio.pelvolio.home.WebViewFragment;
import com.beltevel.myradio.pelvolio.home.WebFragment;

public class FragmentNavigator {
    public static void replaceFragment(Activity activity, String tag, Bundle args, int transit) {
        FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        // A non-zero transit uses the platform transition. Zero uses the slide animations: left in
        // and out for entering, right in and out for popping back.
        if (transit != 0) {
            fragmentTransaction.setTransition(transit);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
                    R.anim.push_left_out,
                    R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        // The default path always uses R.id.layout_content as the container.
        showFragment(tag, args, fragmentTransaction,R.id.layout_content);
    }
    private static void showFragment(String tag, Bundle args, FragmentTransaction fragmentTransaction,int layoutid) {
        Fragment fragment = null;
        // A null tag throws here. An unknown tag creates no fragment, but the back-stack entry and
        // the commit below still happen.
        if(tag.equals(ShutdownTimerFragment.TAG)) {
            fragment = new ShutdownTimerFragment();
        }else if(tag.equals(WebFragment.TAG)) {
            fragment = new WebFragment();
        }
        else if (tag.equals(AboutUsFragment.TAG)) {
            fragment = new AboutUsFragment();
        } else if (tag.equals(HistoryFragment.TAG)) {
            fragment = new HistoryFragment();
        } else if (tag.equals(CategoryFragment.TAG)) {
            fragment = new CategoryFragment();
        }
        else if(tag.equals(WebViewFragment.TAG2))
        {
            fragment = new WebViewFragment();
        }
        else if(tag.equals(RadioDetailFragment.TAG))
        {
            fragment = new RadioDetailFragment();
        }
        else if (tag.equals(DownloadedProgramFragment.TAG)) {
            fragment = new DownloadedProgramFragment();
        } else if (tag.equals(DownloadingProgramFragment.TAG)) {
            fragment = new DownloadingProgramFragment();
        }
        if (fragment != null) {
            fragment.setArguments(args);
            // Uses add, not replace, so fragments already in the container stay in place
            // underneath the new one.
            fragmentTransaction.add(layoutid, fragment, tag);
        }
        // Pressing back pops this entry and reverses the add, using the pop animations.
        fragmentTransaction.addToBackStack(tag);
        // Allows the commit after onSaveInstanceState without an IllegalStateException, but the
        // change may be lost if the Activity's state is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }
    public static void replaceFragmentWithAnimations(Activity activity, String tag, Bundle args, int layoutid, int enter, int exit, int popEnter, int popExit) {
        FragmentTransaction fragmentTransaction = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        // The caller supplies all four animations and the container id, instead of the defaults
        // used by replaceFragment.
        fragmentTransaction.setCustomAnimations(enter,
                exit,
                popEnter,
                popExit);
        showFragment(tag,args,fragmentTransaction,layoutid);
    }
    public static void replaceFragment(Activity activity, String tag, Bundle args) {
        replaceFragment(activity, tag, args, 0);
    }
    public static void pushFragment(Activity activity, Fragment fragment) {
        FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in,
                R.anim.push_left_out,
                R.anim.push_right_in,
                R.anim.push_right_out);
        // show only makes an already-added fragment visible; no back-stack entry is recorded.
        ft.show(fragment);
        ft.commitAllowingStateLoss();
    }
    public static void hideFragment(Activity activity, Fragment fragment) {
        FragmentTransaction ft = ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction();
        // Hiding uses the right-slide animations for both the forward and the pop directions.
        ft.setCustomAnimations(R.anim.push_right_in,
                R.anim.push_right_out,
                R.anim.push_right_in,
                R.anim.push_right_out);
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
    }
    public static void removeFragment(Activity activity, String tag) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // If no fragment has the tag, the method returns without starting a transaction.
        if (fragment == null) {
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragment);
        ft.commitAllowingStateLoss();
    }
    public static boolean hasFragment(Activity activity, String tag) {
        FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null;
    }
}
