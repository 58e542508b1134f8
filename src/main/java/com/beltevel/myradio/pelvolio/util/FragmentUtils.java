/*
 * Adds, shows, hides and removes support-library fragments on an activity that must be a
 * FragmentActivity, since every method casts the Activity it receives. The three createFragment
 * overloads differ only in how animations and the container are chosen. All of them end in
 * createFragmentByTag, which maps a tag string to a new fragment, attaches the Bundle, adds it and
 * pushes the transaction onto the back stack. The tag serves as both the fragment tag and the
 * back-stack name, so removeFragment and isFragmentExist can later look the fragment up by the
 * same string.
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
import com.beltevel.myradio.pelvolio.home.CountDownFragment;
import com.beltevel.myradio.pelvolio.home.DetailFragment;
import com.beltevel.myradio.pelvolio.home.HistoryFragment;
import com.beltevel.myradio.pelvolio.home.SearchFragment;
import com.beltevel.myradio.pelvolio.home.WebFragment;

public class FragmentUtils {

	public static void createFragment(Activity activity, String tag, Bundle args, int transit) {
		FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		// A nonzero transit uses a standard transition. A transit of 0, which the three-argument
		// overload passes, falls back to the push animations for entering and popping.
		if (transit != 0) {
			ft.setTransition(transit);
		} else {
			ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		}
		createFragmentByTag(tag, args, ft, R.id.layout_content);
	}

	private static void createFragmentByTag(String tag, Bundle args, FragmentTransaction ft, int resId) {
		Fragment f = null;

		// tag must not be null, since equals is called on it; matching is exact, and each call
		// builds a new instance.
		if (tag.equals(CountDownFragment.TAG)) {
			f = new CountDownFragment();
		} else if (tag.equals(WebFragment.TAG)) {
			f = new WebFragment();
		} else if (tag.equals(AboutUsFragment.TAG)) {
			f = new AboutUsFragment();
		} else if (tag.equals(HistoryFragment.TAG)) {
			f = new HistoryFragment();
		} else if (tag.equals(CategoryFragment.TAG)) {
			f = new CategoryFragment();
		} else if (tag.equals(SearchFragment.TAG)) {
			f = new SearchFragment();
		} else if (tag.equals(DetailFragment.TAG)) {
			f = new DetailFragment();
		}

		// An unmatched tag leaves f null, so nothing is added, yet the transaction below is still
		// put on the back stack under that tag and committed.
		if (f != null) {
			f.setArguments(args);
			ft.add(resId, f, tag);
		}

		ft.addToBackStack(tag);
		// commitAllowingStateLoss lets the commit run even after the activity has saved its state,
		// at the cost that this change may be missing when that state is restored.
		ft.commitAllowingStateLoss();
	}

	public static void createFragment(Activity activity, String tag, Bundle
			args, int containerViewId, int enter, int exit, int popEnter, int
			popExit) {
		FragmentManager fragmentManager = ((FragmentActivity) activity)
				.getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(enter, exit, popEnter, popExit);
		createFragmentByTag(tag, args, ft, containerViewId);
	}

	public static void createFragment(Activity activity, String tag, Bundle args) {
		createFragment(activity, tag, args, 0);
	}

	public static void showFragment(Activity activity, Fragment fragment) {
		FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}

	public static void hideFragment(Activity activity, Fragment fragment) {
		FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out, R.anim.push_right_in, R.anim.push_right_out);
		ft.hide(fragment);
		ft.commitAllowingStateLoss();
	}

	public static void removeFragment(Activity activity, String tag) {
		FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f == null) {
			return;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.remove(f).commitAllowingStateLoss();
	}

	public static boolean isFragmentExist(Activity activity, String tag) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag) != null;
	}
}
