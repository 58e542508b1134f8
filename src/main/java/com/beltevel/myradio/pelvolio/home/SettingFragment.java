/*
 * Builds the settings screen: account header, preference check boxes, sleep-timer countdown,
 * version and debug ids, and an optional banner image. Taps go through two shared listeners. Check
 * boxes are always repainted from ListenSetting with their change listener detached, so only user
 * taps reach checkedChangeListener. Turning on either 3G option opens a confirm dialog that saves
 * only on confirm. While CountDownManager reports time left, the countdown refreshes once a second
 * through handler messages. Static UserSetting and ListenSetting callbacks registered in
 * onCreateView are cleared in onDestroy, and the single dialog field holds whichever dialog was
 * opened last.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.ListenSetting;
import com.beltevel.myradio.pelvolio.dao.ListenSetting.OnListenSettingChangedListener;
import com.beltevel.myradio.pelvolio.dao.model.FloatLayerData;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.CountDownManager;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.util.TimeUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UpdateManager;
import com.beltevel.myradio.user.UserManager;
import com.beltevel.myradio.user.UserSetting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingFragment extends Fragment {
	private static final Logger LOGGER = LoggerFactory.getLogger(SettingFragment.class);
	public static final String TAG = SettingFragment.class.getSimpleName();
	private TextView remainingTimeView;
	private TextView versionView;
	private CountDownManager countdownManager;
	private AlertDialog dialog;

	private TextView userNameView;
	private TextView loginHintView;
	private NetworkImageView headIconView;
	private BitmapCache imageCache;
	private View rootView;

	private ImageView playerImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		imageCache = BitmapCache.getInstance(getActivity());

		// Inflating with a null parent means the layout_ attributes on the root of
		// fragment_setting are not applied.
		rootView = inflater.inflate(R.layout.fragment_setting, null);

		playerImage = (ImageView) rootView.findViewById(R.id.img_player);
		// The hosting activity must implement LoadStateListener; otherwise the cast in onClick
		// throws when the player image is tapped.
		playerImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((LoadStateListener)getActivity()).onLoadStart();
			}


		});
		bindAccountViews(rootView);
		// rootView is already assigned at this point, and refreshSwitches needs it to find the
		// check boxes.
		refreshSwitches();
		bindSettingViews(rootView);

		// The listener added to the shared CountDownManager is removed again in onDestroy.
		countdownManager = CountDownManager.getInstance(getActivity());
		countdownManager.addListener(countdownListener);

		// If a timer is already running when the screen opens, the remaining time shows at once
		// and the per-second tick starts; with nothing running, 0 hides the view.
		updateCountdown(countdownManager.getRemainingSeconds());

		TextView udidTv = (TextView) rootView.findViewById(R.id.tv_udid);
		updateUdid(udidTv);

		versionView = (TextView) rootView.findViewById(R.id.tv_version);
		versionView.setText(getResources().getString(R.string.version_head)
				+ DeviceInfo.getVersionName(getActivity()));
		// operationImage is declared further down. clickListener tells its taps apart by comparing
		// view ids against it.
		operationImage = (NetworkImageView) rootView.findViewById(R.id.image_operation);
		operationImage.setOnClickListener(clickListener);
		// The banner is visible only when HomeConfigManager enables it. With no float-layer data,
		// it stays visible but gets no image URL.
		if (HomeConfigManager.getInstance(getActivity()).isBannerEnabled()) {
			operationImage.setVisibility(View.VISIBLE);
			FloatLayerData myFloatLayerData = HomeConfigManager
					.getInstance(getActivity()).getBannerFloatLayer();
			if (myFloatLayerData != null) {
				ImageLoader imageLoader = BitmapCache.getInstance(
						getActivity()).getImageLoader();
				operationImage.setImageUrl(myFloatLayerData.getImg(), imageLoader);
			}
		} else {
			operationImage.setVisibility(View.GONE);
		}
		return rootView;
	}

	private void bindAccountViews(View view) {
		userNameView = (TextView) view.findViewById(R.id.user_name_text_view);
		loginHintView = (TextView) view.findViewById(R.id.click_login_text_view);
		headIconView = (NetworkImageView) view.findViewById(R.id.img_head_icon);
		view.findViewById(R.id.account_setting_layout).setOnClickListener(clickListener);

		// These static callbacks keep a reference to this fragment until onDestroy sets them back
		// to null.
		UserSetting.setOnUserInfoChangedListener(new UserSetting.OnUserInfoChangedListener() {
			@Override
			public void onUserInfoChanged() {
				refreshUserInfo();
			}
		});

		UserSetting.setOnUserLoginChangedListener(new UserSetting.OnUserLoginChangedListener() {
			@Override
			public void onLoginChanged(boolean isLogin) {
				// Only a change to logged in opens the import dialog; a logout does nothing here.
				if (isLogin) {
					showImportDialog();
				}
			}
		});
		ListenSetting.setOnUserInfoChangedListener(new OnListenSettingChangedListener() {

			@Override
			public void onStatusChanged() {
				refreshSwitches();
			}
		});
	}

	/**
	 * The view updates are wrapped in runOnUiThread so the user-info callback can call this from
	 * any thread. An empty user name means logged out, giving the default avatar and the login
	 * hint; otherwise the logout hint shows and the photo loads through handleIconView.
	 */
	private void refreshUserInfo() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String userName = UserSetting.getUserName(getActivity());
				userNameView.setText(userName);
				if (StringUtils.isEmpty(userName)) {
					headIconView.setImageResource(R.drawable.ic_default_user);
					loginHintView.setText(getResources().getString(R.string.click_login));
				} else {
					loginHintView.setText(getResources()
							.getString(R.string.click_logout));
					handleIconView();
				}
			}
		});
	}

	/**
	 * The photo URL is read now but applied 500 ms later, posted to rootView's queue, through the
	 * shared BitmapCache ImageLoader.
	 */
	private void handleIconView() {
		final String imgUrl = UserSetting.getUserPhotoUrl(getActivity());
		LOGGER.info("icon url  {}", imgUrl);
		rootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				headIconView.setImageUrl(imgUrl, SettingFragment.this.imageCache.getImageLoader());
			}
		}, 500);
	}

	/**
	 * The uid and guest id show only when debug logging is enabled; otherwise the view is hidden.
	 */
	private void updateUdid(TextView udidTv) {
		if (LOGGER.isDebugEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("  uid: ").append(UserManager.getInstance(getActivity())
							.getUid(getActivity()));
			sb.append("\nudid: ").append(UserManager.getInstance(getActivity())
							.getGuestId(getActivity()));
			udidTv.setVisibility(View.VISIBLE);
			udidTv.setText(sb.toString());
		} else {
			udidTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// User info and switches are re-read on every resume, so changes made while the screen was
		// away, for example after the sign-in page, show up.
		refreshUserInfo();
		refreshSwitches();
		// Registered here and removed in onPause, so the animator only drives the player button
		// while this screen is resumed.
		PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(playerImage);
	}

	@Override
	public void onPause() {
		PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(playerImage);
		super.onPause();
	}

	private NetworkImageView operationImage;

	private void refreshSwitches() {
		// The null check lets late callbacks and dialog buttons that fire after the fragment
		// detaches do nothing. The car-mode box is always written as unchecked.
		if (getActivity() != null) {
			boolean is3gListenOn = ListenSetting.is3gListenOn(getActivity());
			boolean is3gOfflineOn = ListenSetting.is3gOfflineOn(getActivity());
			boolean isAutoPlayOn = ListenSetting.isAutoPlayOn(getActivity());
			boolean isCarModeOn = false;
			boolean isPushOn = ListenSetting.isPushOn(getActivity());

			setCheckBoxState(rootView, R.id.switch_3g_listen_check_box, is3gListenOn);
			setCheckBoxState(rootView, R.id.switch_3g_offline_check_box, is3gOfflineOn);
			setCheckBoxState(rootView, R.id.auto_play_check_box, isAutoPlayOn);
			setCheckBoxState(rootView, R.id.auto_manager_check_box, isCarModeOn);
			setCheckBoxState(rootView, R.id.check_box_push, isPushOn);
		}
	}

	/**
	 * The listener is detached while setChecked runs so that repainting from storage does not fire
	 * onCheckedChanged. Otherwise it would reopen the 3G confirm dialog or write the value
	 * straight back. It is then reattached for user taps.
	 */
	private void setCheckBoxState(View viewGroup, int checkBoxId, boolean isOn) {
		CheckBox checkBox = (CheckBox) viewGroup.findViewById(checkBoxId);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(isOn);
		checkBox.setOnCheckedChangeListener(checkedChangeListener);
	}

	/**
	 * Turning a 3G box on leaves it checked but saves nothing until the dialog is confirmed, while
	 * turning it off saves at once. The push box resumes or stops push on the application context
	 * before saving the status.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
			boolean isOn = compoundButton.isChecked();
			if (compoundButton.getId() == R.id.switch_3g_listen_check_box) {
				if (isOn) {
					showSwitchConfirmDialog(R.id.switch_3g_listen_check_box);
				} else {
					ListenSetting.set3gListenerStatus(getActivity(), false);
				}
			} else if (compoundButton.getId() == R.id.switch_3g_offline_check_box) {
				if (isOn) {
					showSwitchConfirmDialog(R.id.switch_3g_offline_check_box);
				} else {
					ListenSetting.set3gOfflineStatus(getActivity(), false);
				}
			} else if (compoundButton.getId() == R.id.auto_play_check_box) {
				// Records that the user has set auto-play explicitly, then stores the chosen
				// value.
				ListenSetting.setAutoPlaySetted(getActivity(), true);
				ListenSetting.setAutoPlayStatus(getActivity(), isOn);
			} else if (compoundButton.getId() == R.id.auto_manager_check_box) {
			} else if (compoundButton.getId() == R.id.check_box_push) {
				if (isOn)
					JPushInterface.resumePush(getActivity().getApplicationContext());
				else
					JPushInterface.stopPush(getActivity().getApplicationContext());
				ListenSetting.setPushStatus(getActivity(), isOn);
			}
		}
	};

	/**
	 * One listener for every clickable row, dispatched on view id. The account row needs a network
	 * and then either asks to log out or opens the sign-in web page.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.account_setting_layout) {
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					ToastUtil.showToast(getActivity(), R.string.no_network,
							Toast.LENGTH_SHORT);
				} else {
					if (UserSetting.isLoggedIn(getActivity())) {
						showLogoutDialog();
					} else {
						WebAcitvity.start(getActivity(), "https://m.radio.example/apph5/3.2/signin.html", false, 
								null, "");
					}
				}
			} else if (view.getId() == R.id.exit_timer_layout) {
				FragmentNavigator.replaceFragment(getActivity(), ShutdownTimerFragment.TAG, null,0);
			} else if (view.getId() == R.id.auto_handle) {
				AutoPluginFragment.showAutoPluginPage(getActivity().getSupportFragmentManager());
			} else if (view.getId() == R.id.data_package_layout) {
				WebAcitvity.start(getActivity(), "http://m.radio.example/flow/", false,null,"");
			} else if (view.getId() == R.id.upgrade_layout) {
				// The final true is passed through to UpdateManager. Only upgradeListener's
				// onExitRequested acts on the result.
				UpdateManager.getInstance(getActivity()).checkVersion(getActivity(), upgradeListener, true);
				ToastUtil.showToast(getActivity(), R.string.tip_updating_latest, Toast.LENGTH_SHORT);
			} else if (view.getId() == R.id.feedback_layout) {
				Bundle bundle = new Bundle();
				bundle.putString("title", getString(R.string.feedback));
				bundle.putString("url", "http://h5.radio.example/feedback.html");
				FragmentNavigator.replaceFragment(getActivity(), WebFragment.TAG, bundle);
			} else if (view.getId() == R.id.about_us_layout) {
				FragmentNavigator.replaceFragment(getActivity(), AboutUsFragment.TAG, null);
			} else if (view.getId() == operationImage.getId()) {
				FloatLayerData myFloatLayerData = HomeConfigManager
						.getInstance(getActivity()).getBannerFloatLayer();
				if (myFloatLayerData == null || myFloatLayerData.getActionType()  == null|| myFloatLayerData.getOid()  == null) {
					return;
				}
				if (myFloatLayerData.getActionType().equals("4")) {
					WebAcitvity.start(getActivity(), myFloatLayerData.getAction(), false,
							"", "", true);
					StatisticsManager.getInstance(getActivity()).sendEventWithId(
							"300028",
							"200010",
							myFloatLayerData.getOid());
				}
			}

		}
	};

	/**
	 * Any open dialog is closed first. Cancel, back-cancel and confirm all end in refreshSwitches,
	 * so the box matches the stored value. After cancel the setting is still off, so the box
	 * unchecks again; after confirm the setting is true, so it stays checked.
	 */
	private void showSwitchConfirmDialog(final int redId) {
		dismissDialog();
		String tipsText = "";
		if (redId == R.id.switch_3g_listen_check_box) {
			tipsText = getString(R.string.switch_3g_listen_confirm_tips);
		} else if (redId == R.id.switch_3g_offline_check_box) {
			tipsText = getString(R.string.switch_3g_offline_confirm_tips);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						refreshSwitches();
					}
				});
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (redId == R.id.switch_3g_listen_check_box) {
							ListenSetting.set3gListenerStatus(getActivity(), true);
						} else if (redId == R.id.switch_3g_offline_check_box) {
							ListenSetting.set3gOfflineStatus(getActivity(), true);
						}
						refreshSwitches();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				refreshSwitches();
			}
		});
		builder.setTitle(tipsText);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only a showing dialog is dismissed; the field keeps its reference and is overwritten by the
	 * next dialog.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void bindSettingViews(View view) {
		view.findViewById(R.id.account_setting_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.exit_timer_layout).setOnClickListener(clickListener);
		remainingTimeView = (TextView) view.findViewById(R.id.remaining_time_text_view);
		view.findViewById(R.id.data_package_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.auto_handle).setOnClickListener(clickListener);
		view.findViewById(R.id.upgrade_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.feedback_layout).setOnClickListener(clickListener);
		view.findViewById(R.id.about_us_layout).setOnClickListener(clickListener);

	}

	/**
	 * Opened after a login; confirm shows a toast and starts UserManager's importUserData.
	 */
	private void showImportDialog() {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ToastUtil.showToast(getActivity(), R.string.importing,
								Toast.LENGTH_SHORT);
						UserManager.getInstance(getActivity())
								.importUserData();
					}
				});
		builder.setTitle(R.string.import_confirm);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Confirm shows a toast, logs out through UserManager, and dismisses the dialog.
	 */
	private void showLogoutDialog() {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ToastUtil.showToast(getActivity(), R.string.logouting,
								Toast.LENGTH_SHORT);
						UserManager.getInstance(getActivity()).logout(getActivity());
						dialogInterface.dismiss();
					}
				});
		builder.setTitle(R.string.logout_confirm);
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * onStart starts the per-second display from the current remaining time; onFinish cancels
	 * pending ticks and hides the view.
	 */
	private CountDownManager.Listener countdownListener = new CountDownManager.Listener() {
		@Override
		public void onFinish() {
			stopCountdown();
		}

		@Override
		public void onStart() {
			updateCountdown(countdownManager.getRemainingSeconds());
		}
	};

	/**
	 * Created with the looper of the thread that constructs the fragment. Message 0 is the
	 * per-second tick, and each tick re-reads the remaining seconds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateCountdown(countdownManager.getRemainingSeconds());
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pending ticks are removed and every static callback is cleared, so nothing calls back
		// into this destroyed fragment.
		stopCountdown();
		countdownManager.removeListener(countdownListener);
		UserSetting.setOnBindingChangedListener(null);
		UserSetting.setOnUserInfoChangedListener(null);
		UserSetting.setOnUserLoginChangedListener(null);
		ListenSetting.setOnUserInfoChangedListener(null);
		dismissDialog();
	}

	/**
	 * Each call with time left posts the next tick one second later, and reaching 0 hides the view
	 * and ends the chain. For example, with 3 seconds left it shows 3, then 2 and 1, then hides at
	 * 0.
	 */
	private void updateCountdown(long remainingSeconds) {
		showRemainingTime(remainingSeconds);
		if (remainingSeconds > 0) {
			remainingTimeView.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			remainingTimeView.setVisibility(View.GONE);
		}
	}

	private void showRemainingTime(long remainingSeconds) {
		if (remainingTimeView != null) {
			// Seconds are converted to milliseconds for TimeUtils: 90 seconds is passed as 90000
			// with the pattern -mm:ss.
			remainingTimeView.setText(TimeUtils.formatTime(remainingSeconds * 1000, "-mm:ss"));
		}
	}

	private void stopCountdown() {
		// Pending ticks are removed first so none re-posts; updateCountdown(0) then hides the view
		// without scheduling another tick.
		handler.removeMessages(0);
		updateCountdown(0);
	}
	
	/**
	 * Only an exit request acts, shutting the player down through PlayerManager; the other
	 * outcomes are ignored.
	 */
	UpdateManager.UpdateListener upgradeListener =new UpdateManager.UpdateListener() {
		
		@Override
		public void onSkipped() {
		}
		
		@Override
		public void onForcedDismiss() {
		}
		
		@Override
		public void onCheckFailed() {
		}
		
		@Override
		public void onExitRequested() {
			PlayerManager.getInstance(getActivity()).exit();
		}
	};
}
