/*
 * Shows a guide screen whose only button opens HomeActivity with a fade transition, records
 * through AppPrefs that the user has been guided and closes the guide; the activity is tracked in
 * ActivityStack while it lives.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.umeng.analytics.MobclickAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UpdateGuide Activity 更新版本引导
 */
public class UpdateGuideActivity extends Activity implements OnClickListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(UpdateGuideActivity.class);
  /** 启动电台 **/
  private Button launchButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_update_guide);
    launchButton = (Button) findViewById(R.id.btn_launch_radio);
    launchButton.setOnClickListener(this);
    initViews();
    ActivityStack.getInstance().push(this);
  }

  private void initViews() {

  }

  @Override
  public void onResume() {
    super.onResume();
    // umeng统计
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // umeng 统计
    MobclickAgent.onPause(this);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_launch_radio:
        launchHome();
        // Runs even when launchHome failed, since launchHome swallows any error.
        AppPrefs.setUserGuided(getApplicationContext());
        break;
      default:
        break;
    }
  }

  /**
   * 启动首页
   */
  private void launchHome() {
    // Any Throwable from starting HomeActivity is only logged, so the guide then stays open; the
    // transition call follows startActivity so that it applies to that start, and finish runs only
    // after both returned.
    try {
      Intent intent = new Intent(UpdateGuideActivity.this, HomeActivity.class);
      startActivity(intent);
      // 渐变切换 500毫秒
      overridePendingTransition(R.anim.alpha_in_500, R.anim.alpha_out_500);
      finish();
    } catch (Throwable e) {
      LOGGER.error("Start HomeActivity error : {}", e);
    }
  }

}
