/*
 * Hosts the main screen: it sets up shared managers, puts HomeIndexFragment into the content area,
 * and routes launch intents to playback, radio detail, a web page or the car plugin service.
 * onCreate and onNewIntent both pass intents to dispatchLaunchIntent, which branches on the
 * action, and to handleLaunchState, which branches on the launch_state extra; onCreate handles
 * launch_state 0 itself by deciding on auto play. Back presses follow a fixed order: guide
 * overlay, player, the fragment last reported through onPageChanged, the fragment back stack, then
 * a double press that goes to the launcher. The network listener is registered in onCreate and
 * removed in onDestroy.
 */
package com.beltevel.myradio.pelvolio.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.auto.AutoManager;
import com.beltevel.myradio.pelvolio.auto.AutoService;
import com.beltevel.myradio.pelvolio.auto.AutoUtils;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.ListenSetting;
import com.beltevel.myradio.pelvolio.dao.NetworkMonitor;
import com.beltevel.myradio.pelvolio.dao.PlaylistDao;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.SessionTracker;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.CountDownManager;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.IntentLauncher;
import com.beltevel.myradio.pelvolio.util.PackageUtils;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UpdateManager;
import com.beltevel.myradio.pelvolio.util.UserGuideSetting;
import com.beltevel.myradio.pelvolio.util.UserGuideSetting.GuidePageType;
import com.beltevel.myradio.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 主Activity.<br>
 * 内部fragment包括：<br>
 * 1.{@link HomeIndexFragment}<br>
 */
public class HomeActivity extends KaolaFragmentActivity implements PageChangeListener, GuidePageListener {
  private static final Logger LOGGER = LoggerFactory.getLogger(HomeActivity.class);
  private static final String TAG = HomeActivity.class.getSimpleName();

  /**
   * Set in onCreate and cleared in onDestroy, so it is null while no HomeActivity is alive.
   */
  public static Activity instance = null;
  /** 上次点击返回键的时间,两次点击间隔在2000之内则回到桌面 */

  private long lastBackPressTime = 0;

  private RelativeLayout rootLayout;

  /** 首页fragment. */
  private BackHandlerFragment homeFragment;

  /**
   * Last fragment reported through onPageChanged; onBackPressed lets it consume a back press after
   * the guide view and the player have had their turn.
   */
  private BackHandlerFragment overlayFragment;

  /** 定时器. */
  private CountDownManager sleepTimer;

  private Handler handler = new Handler();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    LOGGER.info("onCreate");
    super.onCreate(savedInstanceState);
    // onDestroy releases the checker, so a Home created again in the same process sets it up anew
    NetworkChecker.init(getApplicationContext());
    NetworkChecker.setActivity(this);
    // 启动次数加1
    AppPrefs.setStartCount(this, (AppPrefs.getStartCount(this) + 1));
    UserManager.getInstance(getApplicationContext()).init();
    ActivityStack.getInstance().push(this);

    // The hardware acceleration flag is set only where isSupportedDevice allows it.
    if (isSupportedDevice()) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
    PlayerManager.getInstance(this);

    AutoManager.getInstance(this).init(this);
    instance = this;
    setContentView(R.layout.activity_home);
    rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
    sleepTimer = CountDownManager.getInstance(this);
    sleepTimer.addListener(sleepTimerListener);
    networkMonitor = NetworkMonitor.getInstance(this);
    networkMonitor.registerNetworkStatusChangeListener(networkStatusListener);
    PlayerButtonAnimator.getInstance(this);
    getSupportFragmentManager().findFragmentById(R.id.layout_content);
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // For this tag getFragmentByTag returns the cached HomeIndexFragment, so the content area gets
    // the same instance; executing pending transactions right after the commit attaches it before
    // the launch handling below runs.
    transaction.replace(R.id.layout_content, getFragmentByTag(HomeIndexFragment.TAG, null));
    transaction.commitAllowingStateLoss();
    getSupportFragmentManager().executePendingTransactions();
    if (getIntent() != null) {
      // launch_state 0, which is also the value when the extra is absent, is a plain launch
      // handled here; every other value goes to handleLaunchState.
      int launchState = getIntent().getIntExtra("launch_state", 0);
      if (launchState == 0) {
        // Auto play is switched on automatically only once, when it was never set and this is the
        // second creation; after that the stored setting decides between fetching a playlist and
        // clearing the radio listener.
        if (!ListenSetting.isAutoPlaySetted(this) && AppPrefs.getStartCount(this) == 2) {
          ListenSetting.setAutoPlaySetted(this, true);
          ListenSetting.setAutoPlayStatus(this, true);
          PlayerManager.getInstance(this).fetchMorePlaylist();
          ToastUtil.showToast(this, R.string.auto_play_setted, 1);
        } else if (ListenSetting.isAutoPlayOn(this)) {
          PlayerManager.getInstance(this).fetchMorePlaylist();

        } else {
          PlayerManager.getInstance(this).clearRadioListener();
        }
      } else {
        handleLaunchState(getIntent());
      }
    }

    // Runs on every launch after the launch_state handling, whatever the state was.
    dispatchLaunchIntent(getIntent());
  }

  private void startAutoService(String pluginPackageName, Bundle bundle) {
    Intent intent = new Intent(this, AutoService.class);
    intent.putExtra("packageName", pluginPackageName);
    if (bundle != null) {
      intent.putExtra("bundle", bundle);
    }
    startService(intent);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    LOGGER.info("onNewIntent");
    super.onNewIntent(intent);
    // When showLockScreen returns true, the new intent is not processed at all.
    boolean stat = AutoManager.getInstance(this).showLockScreen();
    if (!stat) {
      dispatchLaunchIntent(intent);
      handleLaunchState(intent);
    }
  }

  /** 分发呼叫首页的Intent. */
  private void dispatchLaunchIntent(Intent intent) {
    // Two actions open the car plugin page and one hands off to the vehicle notification handler;
    // any other action starts AutoService for the default plugin package with no bundle.
    if ("com.baidu.carlife.platform.akc0da3a543b".equals(intent.getAction())) {
      openCarPlatform();
    } else if ("go.to.pluginfragment.action".equals(intent.getAction())) {
      openCarPlatform();
    }

    else if ("com.vehicle.action.playerneu.kaola".equals(intent.getAction())) {
      handleCarNotifyIntent(intent);
    }

    else {
      startAutoService("com.beltevel.myradio.ford", null);
    }
  }

  /** 处理车机通知广播. */
  public void handleCarNotifyIntent(Intent intent) {
    // Only a non-empty extra counts. If that plugin package is not installed, the user is offered
    // a download; otherwise AutoService starts for it with isshow set to true.
    String isShow = intent.getStringExtra("carNotfiyOpen");
    LOGGER.debug("neu : {}", isShow);
    if (!TextUtils.isEmpty(isShow)) {
      if (!PackageUtils.isInstalled(this, "com.beltevel.myradio.neu")) {
        showDownloadNeuDialog();
      } else {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshow", true);
        startAutoService("com.beltevel.myradio.neu", bundle);
      }
    }
  }

  /** 提示用户安装NEU. */
  private void showDownloadNeuDialog() {
    AutoUtils.showIsDownloadNeuDialog(this, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The dialog's button leads to the car plugin page.
        openCarPlatform();
      }
    });
  }

  private void openCarPlatform() {
    AutoPluginFragment.showAutoPluginPage(getSupportFragmentManager());
  }

  /** 处理启动情况. */
  @SuppressLint("NewApi")
  public void handleLaunchState(Intent intent) {
    // isDestroyed exists only from API 17, so on older versions only the isFinishing check guards
    // this method.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
      return;
    }
    if (isFinishing()) {
      return;
    }
    if (intent == null) {
      return;
    }
    int launchState = intent.getIntExtra("launch_state", 0);
    if (launchState == 1) {
      String audioId = intent.getStringExtra("KEY_MEDIA_ID");
      long mediaId;
      try {
        // A missing or non-numeric id makes parseLong throw, and the launch is dropped without
        // notice.
        mediaId = Long.parseLong(audioId);
      } catch (NumberFormatException e) {
        return;
      }
      new PlaylistDao(this, TAG).getAudioInfo(mediaId, new JsonResultCallback() {

        @Override
        public void onResult(Object obj) {
          final AudioInfo audioInfo = (AudioInfo) obj;
          if (audioInfo != null) {
            // 延迟播放音频
            handler.postDelayed(new Runnable() {

              @Override
              public void run() {
                PlayerManager.getInstance(HomeActivity.this).playAudioAndFetch("0", audioInfo.getAlbumId(),
                    audioInfo.getAlbumName(), audioInfo.getAlbumPic(), audioInfo, true);
              }
            }, 1000);
            onLoadStart();
          }
        }

        // A failed lookup is ignored, so no player opens.
        @Override
        public void onError(int code) {
        }
      });
    } else if (launchState == 2) {
      String radioId = intent.getStringExtra("KEY_MEDIA_ID");
      String resourceType = intent.getStringExtra("KEY_RESOURCE_TYPE");
      // Both the id and the resource type are required; the detail page then opens with
      // KEY_AUTO_PLAY set to true.
      if (StringUtils.isEmpty(radioId) || StringUtils.isEmpty(resourceType)) {
        return;
      }
      Bundle bundle = new Bundle();
      bundle.putString("KEY_RADIO_ID", radioId);
      bundle.putString("KEY_RESOURCE_TYPE", resourceType);
      bundle.putBoolean("KEY_AUTO_PLAY", true);
      FragmentNavigator.replaceFragment(this, RadioDetailFragment.TAG, bundle);
    } else if (launchState == 3) {// 网页
      // The web page opens and the radio listener is cleared; a launch_state outside 1 to 3 does
      // nothing in this method.
      String url = intent.getStringExtra("KEY_URL");
      WebAcitvity.start(this, url, false, null, "", true);
      PlayerManager.getInstance(this).clearRadioListener();
    }
  }

  /**
   * 获取由tag指定的fragment实例.
   * 
   * @param tag fragment标识
   * @param bundle 参数
   * @return fragment实例
   */
  private BackHandlerFragment getFragmentByTag(String tag, Bundle bundle) {
    BackHandlerFragment fragment = null;
    // Only the home tag yields a fragment and other tags return null. The instance is cached, so
    // the bundle applies only when it is first created.
    if (HomeIndexFragment.TAG.equals(tag)) {
      if (homeFragment == null) {
        homeFragment = new HomeIndexFragment();
        homeFragment.setArguments(bundle);
      }
      fragment = homeFragment;
    }
    return fragment;
  }

  /** 获得当前首页所在tab，若首页fragment不存在，则返回-1. */
  public int getHomePageIndex() {
    int tab = -1;
    if (homeFragment instanceof HomeIndexFragment) {
      tab = ((HomeIndexFragment) homeFragment).getCurrentIndex();
    }
    return tab;
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Teardown reverses onCreate's setup; the download manager is destroyed only if it reports
    // ready.
    sleepTimer.reset();
    instance = null;
    UpdateManager.getInstance(getApplicationContext()).release();
    networkMonitor.removeNetworkStatusChangeListener(networkStatusListener);
    NetworkChecker.release();
    ActivityStack.getInstance().remove(this);
    IntentLauncher.sendStopPlayerBroadcast(this);
    if (DownloadManager2.getInstance((getApplicationContext())).isReady()) {
      DownloadManager2.getInstance((getApplicationContext())).destroy();
    }
  }

  private boolean isSupportedDevice() {
    // True below API 14 or from API 16 up, except on the LT22i device; for example, API 15 gives
    // false and no acceleration flag.
    return (Build.VERSION.SDK_INT < 14 || Build.VERSION.SDK_INT >= 16)

        && !"LT22i".equals(Build.DEVICE);
  }

  @Override
  public void onBackPressed() {
    // The order matters: an open guide view or a visible player takes the back press before
    // fragments or the exit logic see it.
    if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
      hideGuideView();
      return;
    }
    if (isPlayerVisible()) {
      onLoadFinish();
      return;
    }
    if (overlayFragment != null && overlayFragment.handleBackPressed()) {
      return;
    }
    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
      long backPressedTime = System.currentTimeMillis();
      // The lastBackPressTime != 0 check makes the first press only show the toast. Example: a
      // press at 10000 ms shows the toast; a press at 11500 ms is 1500 ms later, which is within
      // 2000, so the launcher opens.
      if (backPressedTime - lastBackPressTime <= 2000 && lastBackPressTime != 0) {
        // 2次点击间隔在2000之内,回到桌面
        try {
          Intent i = new Intent(Intent.ACTION_MAIN);
          i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          i.addCategory(Intent.CATEGORY_HOME);
          startActivity(i);
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        Toast.makeText(this, R.string.back_tips, Toast.LENGTH_SHORT).show();
      }
      // Updated on both paths, so a press more than 2000 ms after the previous one starts a new
      // pair.
      lastBackPressTime = backPressedTime;
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onPageChanged(BackHandlerFragment fragment) {
    // Stored for onBackPressed only; a null value means no overlay fragment handles back.
    overlayFragment = fragment;
  }

  // 保存监听器
  private CountDownManager.Listener sleepTimerListener = new CountDownManager.Listener() {

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
      // When the sleep timer runs out, the user is told and the player exits.
      Toast.makeText(HomeActivity.this, "时间到", Toast.LENGTH_LONG).show();
      // 结束播放
      PlayerManager.getInstance(HomeActivity.this).exit();
    }
  };

  /** 网络状态管理. */
  private NetworkMonitor networkMonitor;

  private NetworkMonitor.OnNetworkStatusChangedListener networkStatusListener =
      new NetworkMonitor.OnNetworkStatusChangedListener() {

        @Override
        public void onStatusChanged(int newStatus, int oldStatus) {
          // Status 2, 1 and 0 each show their own network message; any other value shows nothing.
          if (newStatus == 2) {
            ToastUtil.showToast(HomeActivity.this, R.string.connect_to_mobile_network, 1);
          } else if (newStatus == 1) {
            ToastUtil.showToast(HomeActivity.this, R.string.connect_to_wifi_network, 1);
          } else if (newStatus == 0) {
            ToastUtil.showToast(HomeActivity.this, R.string.no_network, 1);
          }
        }
      };

  @Override
  protected void onStart() {
    super.onStart();
    // Runs on every start: home data is requested again without a callback, session tracking
    // resumes and the lock screen check repeats.
    HomeConfigManager.getInstance(getApplicationContext()).requestInitData((JsonResultCallback) null);
    SessionTracker.getInstance(getApplicationContext()).onResume();
    AutoManager.getInstance(this).showLockScreen();
  }

  @Override
  protected void onStop() {
    super.onStop();
    SessionTracker.getInstance(getApplicationContext()).onPause();
  }

  @Override
  public void onGuidePageChanged(GuidePageType guidePageType) {
    if (guidePageType == null) {
      return;
    }
    // Each guide type is shown at most once, because it is marked guided before its view is built.
    boolean guided = UserGuideSetting.isGuided(getApplicationContext(), guidePageType);
    if (!guided) {
      UserGuideSetting.setGuided(getApplicationContext(), guidePageType, true);

      // Removes any guide view still attached, so only one overlay is shown at a time.
      hideGuideView();

      if (GuidePageType.TYPE_RECOMMENDATION.equals(guidePageType)) {
        guideView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_guide_recommendation, null);
      } else if (GuidePageType.TYPE_PLAYER.equals(guidePageType)) {
        guideView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_guide_player, null);
      }

      // The guide overlay is added to the root layout's parent; if that parent is not a
      // FrameLayout, nothing is added.
      final ViewParent viewParent = rootLayout.getParent();
      if (viewParent instanceof FrameLayout) {
        FrameLayout frameLayout = (FrameLayout) viewParent;
        guideView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            hideGuideView();
          }
        });
        frameLayout.addView(guideView);
      }
    }
  }

  private ViewGroup guideView;

  public void hideGuideView() {
    ViewParent viewParent = rootLayout.getParent();
    // Setting guideView to null makes onBackPressed stop treating the guide as open.
    if (viewParent instanceof FrameLayout && guideView != null) {
      FrameLayout frameLayout = (FrameLayout) viewParent;
      frameLayout.removeView(guideView);
      guideView = null;
    }
  }

}
