/*
 * Adds player handling to a FragmentActivity: onLoadStart puts a single PlayerFragment into
 * layout_player, onLoadFinish hides it, and isPlayerVisible reports whether it shows, which
 * HomeActivity's back handling checks.
 */
package com.beltevel.myradio.pelvolio.home;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;

/** 在FragmentActivity基础上，加入了接口LoadStateListener支持，负责显示及隐藏播放器Fragment. */
public class KaolaFragmentActivity extends FragmentActivity implements LoadStateListener {

  /** 播放器Fragment. */
  private PlayerFragment playerFragment;

  @Override
  public void onLoadStart() {
    // The first call adds the fragment with slide animations; later calls push the same instance
    // through FragmentNavigator instead of creating another.
    if (playerFragment == null) {
      playerFragment = new PlayerFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out);
      transaction.add(R.id.layout_player, playerFragment);
      transaction.commitAllowingStateLoss();
    } else {
      FragmentNavigator.pushFragment(this, playerFragment);
    }
  }

  @Override
  public void onLoadFinish() {
    FragmentNavigator.hideFragment(this, playerFragment);
  }

  public boolean isPlayerVisible() {
    return playerFragment != null && playerFragment.isVisible();
  }

}
