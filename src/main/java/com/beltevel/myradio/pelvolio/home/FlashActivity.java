/*
 * Shows the launch splash image and, when the splash controller posts message 0 to this activity's
 * handler, opens either the home page or the update guide and then finishes. onCreate reads the
 * stored guided flag, and when it is false starts the old-user check at once so its callback can
 * set isOldUser before the splash ends. navigateNext combines that flag with the current network
 * state. The activity stays registered in ActivityStack from onCreate to onDestroy.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.model.IsOldUserData;
import com.beltevel.myradio.pelvolio.statistics.SessionTracker;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 开机闪屏页. */
public class FlashActivity extends Activity {
  private static final Logger LOGGER = LoggerFactory.getLogger(FlashActivity.class);

  /** 开机闪屏页管理器. */
  private FlashScreen flashController = null;
  /** 闪屏图片. */
  private ImageView flashImage;
  /** 当前应用是否第一次运行. */
  private boolean isFirstRun = true;
  /**
   * <strong>注意：</strong>若当前应用非第一次运行，则会检测是否为老用户，以决定接下来用户导航到何处<br>
   * 非第一次运行情况下，若检测到当前用户为老用户，则将用户导航到“升级引导页”<br>
   * 非第一次运行情况下，若检测到当前用户为新用户，则将用户导航到HomeActivity.
   */
  private boolean isOldUser = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UserManager.getInstance(getApplicationContext()).init();

    // 上报用户进入应用
    SessionTracker.getInstance(getApplicationContext()).reportLaunch(1);
    // isFirstRun takes the stored guided flag as is: true skips the old-user check and later leads
    // straight to home, and false starts the check.
    isFirstRun = AppPrefs.isUserGuided(getApplicationContext());
    if (!isFirstRun) {
      // 如果当前为非第一次运行，则尽快检测当前用户是否为老用户
      checkIsOldUser();
    }

    setContentView(R.layout.activity_flash);

    flashImage = (ImageView) findViewById(R.id.img_flash);
    flashController = new FlashScreen(this, flashImage);

    // The handler field is built when the object is constructed, so it already exists here; the
    // controller signals the end of the splash through it.
    flashController.start2(handler);
    ActivityStack.getInstance().push(this);
  }

  /** 检测当前用户是否为老用户. */
  private void checkIsOldUser() {
    LOGGER.debug("checkIsOldUser ");
    UserManager.getInstance(getApplicationContext()).checkOldUser(getApplicationContext(), oldUserCallback);
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /** 负责根据实际情况，决定用户下一步导航到何处. */
  private void navigateNext() {
    boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
    // Home opens when the flag is set or there is no network. The update guide needs an unset
    // flag, a network and isOldUser true. If the old-user callback has not run by this time,
    // isOldUser is still false and home opens.
    if (isFirstRun || !isNetworkAvailable) {
      // 若当前应用为第一次运行该应用 或者 当前网络不可用
      openHome();
    } else {
      // 当前应用非第一次运行 && 当前网络可用
      if (isOldUser) {
        // 如果当前用户为老用户，则将用户导航到更新引导页
        openUpdateGuide();
      } else {
        openHome();
      }
    }
    // 关闭当前页
    finish();
  }

  /** 打开更新引导页. */
  private void openUpdateGuide() {
    Intent intent = new Intent(this, UpdateGuideActivity.class);
    startActivity(intent);
    overridePendingTransition(R.anim.alpha_in_500, R.anim.alpha_out_500);
  }

  /** 打开首页. */
  private void openHome() {
    // 将当前用户标记为非新用户
    AppPrefs.setUserGuided(getApplicationContext());
    // The guided flag is written before the start attempt, so it stays set even when the catch
    // below swallows a failure to open HomeActivity.
    try {
      Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);
      overridePendingTransition(R.anim.alpha_in_500, R.anim.alpha_out_500);
    } catch (Throwable e) {
      LOGGER.error("Start HomeActivity error : {}", e);
    }

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (flashController != null) {
      flashController.cancel2();
    }
    // Removing the backgrounds of both layouts drops their drawables once the splash ends.
    findViewById(R.id.layout_flash_content).setBackgroundResource(0);
    findViewById(R.id.layout_flash).setBackgroundResource(0);
    ActivityStack.getInstance().remove(this);
  }

  /** 处理FlashScreen发过来的消息. */
  private Handler handler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      LOGGER.info("handler, receive msg code : {}", msg.what);
      switch (msg.what) {
      // Only code 0 navigates; any other code is only logged.
      case 0:
        navigateNext();
        break;
      }
    }

  };

  /** 检测当前用户是否为老用户回调. */
  private JsonResultCallback oldUserCallback = new JsonResultCallback() {

    @Override
    public void onResult(Object data) {
      LOGGER.info("checkIsOldUser, success, data: {}", data);
      // Old user only when the result is an IsOldUserData whose flag is 1; null, any other type or
      // any other flag gives false.
      isOldUser = (data instanceof IsOldUserData && ((IsOldUserData) data).getFlag() == 1) ? true : false;
    }

    @Override
    public void onError(int code) {
      LOGGER.error("checkIsOldUser, error: {}", code);
      // A failed check counts as a new user, so navigation falls back to home.
      isOldUser = false;
    }

  };

}
