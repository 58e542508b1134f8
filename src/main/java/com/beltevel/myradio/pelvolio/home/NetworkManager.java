/*
 * Gates network use on stored 3G permission switches and reports the outcome through
 * INetworkCheckListener callbacks. newInstance must run first, with a Context that can show
 * dialogs, or getInstance returns null. Registering a listener with setNetowrkCheckListener or
 * setOfflineNetowrkCheckListener runs the check at once. Off mobile data, or with the matching
 * switch on, the check proceeds; otherwise the user is asked in a dialog, and the answer is saved
 * through ListenSetting. The online and offline checks keep separate listeners and switches but
 * share one mAlertDialog, which is cancelled before any new dialog is shown.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.pelvolio.sdk.auto.AutoConstants;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.auto.AutoManager;
import com.beltevel.myradio.pelvolio.dao.ListenSetting;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络请求的管理类，负责返回网络监听，3G开关
 */
public class NetworkManager {
	private static final Logger logger = LoggerFactory.getLogger(NetworkManager.class);

	/**
	 * Null until newInstance runs and again after destroyInstance; each newInstance call replaces
	 * it with a fresh manager.
	 */
	private static NetworkManager sNetworkManager;

	public static void newInstance(Context context) {
		sNetworkManager = new NetworkManager(context);
	}

	public static void destroyInstance() {
		sNetworkManager = null;
	}

	public static NetworkManager getInstance() {
		return sNetworkManager;
	}

	/**
	 * 网络监听设置接口
	 * 
	 * @ClassName: INetworkCheckListener
	 */
	public interface INetworkCheckListener {
		public void onNetworkStateEnable();

		public void onNetworkStateDisable();
	}

	private Context mContext;
	private INetworkCheckListener mOnNetworkCheckListener;
	private INetworkCheckListener mOnOfflineNetworkCheckListener;
	/**
	 * Holds the dialog built locally. The plugin path never sets it, so cancelDialog reaches only
	 * locally built dialogs.
	 */
	private AlertDialog mAlertDialog;

	public NetworkManager(Context context) {
		this.mContext = context;
	}

	public void setNetowrkCheckListener(INetworkCheckListener networkCheckListener) {
		mOnNetworkCheckListener = networkCheckListener;
		// Proceeds when not on mobile data or when 3G use is already allowed; for example, mobile
		// connected with the switch off goes to the 3G prompt instead.
		if (!NetworkUtil.isMobileConnected(this.mContext) || (this.getIs3GSwitchOn())) {
			// Even with permission, having no connection at all leads to the retry dialog, which
			// reports enable only after a later check finds the network.
			if (NetworkUtil.isNetworkAvailable(this.mContext)) {
				if (mOnNetworkCheckListener != null) {
					mOnNetworkCheckListener.onNetworkStateEnable();
					logger.info("onNetworkStateEnable()");
				}
				return;
			} else {
				showRetryDialog();
			}
		} else {
			try {
				showOpen3GDialog();
			} catch (Exception e) {
				e.printStackTrace();
				if (mOnNetworkCheckListener != null) {
					mOnNetworkCheckListener.onNetworkStateEnable();
					logger.info("onNetworkStateEnable()");
				}
			}
		}
	}

	/**
	 * Fires whenever the offline dialog is cancelled, including by its negative button, so
	 * declining there reports onNetworkStateDisable.
	 */
	private DialogInterface.OnCancelListener mOnCancel3GOfflineDialog = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			logger.info("Dialog is canceled !!");
			if (null != mOnOfflineNetworkCheckListener) {
				mOnOfflineNetworkCheckListener.onNetworkStateDisable();
			}
		}
	};

	/**
	 * Unlike the online check, connectivity is not tested here. If the dialog cannot be shown, the
	 * listener gets onNetworkStateDisable.
	 */
	public void setOfflineNetowrkCheckListener(INetworkCheckListener networkCheckListener) {
		mOnOfflineNetworkCheckListener = networkCheckListener;
		if (!NetworkUtil.isMobileConnected(this.mContext) || (this.getIs3GOfflineSwitchOn())) {
			if (null != mOnOfflineNetworkCheckListener) {
				mOnOfflineNetworkCheckListener.onNetworkStateEnable();
				logger.info("onNetworkStateEnable()");
			}
			return;
		} else {
			try {
				showOpen3GOfflineDialog();
			} catch (Exception e) {
				e.printStackTrace();
				if (null != mOnOfflineNetworkCheckListener) {
					mOnOfflineNetworkCheckListener.onNetworkStateDisable();
				}
			}
		}
	}

	protected void showOpen3GDialog() {
		cancelDialog();
		// A non-empty active plugin hands the prompt to AutoManager for another platform; there
		// the first button handler saves the switch and reports enable.
		if (!TextUtils.isEmpty(AutoManager.getInstance(mContext).getActivePlugin())) {
			AutoManager.getInstance(mContext).showDialogOnOtherPlatform(mContext.getString(R.string.allow_to_use_3g), "使用", "不使用", "取消", AutoConstants.DialogType.NetWork_2G3G4G, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					set3GSwitchOn(true);
					if (mOnNetworkCheckListener != null) {
						mOnNetworkCheckListener.onNetworkStateEnable();
						logger.info("onNetworkStateEnable()");
					}

				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			});
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.allow_to_use_3g);
			builder.setPositiveButton(R.string.use_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					set3GSwitchOn(true);
					if (mOnNetworkCheckListener != null) {
						mOnNetworkCheckListener.onNetworkStateEnable();
						logger.info("onNetworkStateEnable()");
					}

				}
			});
			builder.setNegativeButton(R.string.not_use_3g, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining only dismisses; this dialog has no cancel listener, so the online
					// listener gets no callback.
					mAlertDialog.cancel();
				}
			});
			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
	}

	protected void showOpen3GOfflineDialog() {
		cancelDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.allow_to_use_3g);
		builder.setPositiveButton(R.string.use_3g, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				set3GOfflineSwitchOn(true);
				if (mOnOfflineNetworkCheckListener != null) {
					mOnOfflineNetworkCheckListener.onNetworkStateEnable();
					logger.info("set3GOfflineSwitchOn()");
				}

			}
		});
		builder.setNegativeButton(R.string.not_use_3g, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mAlertDialog.cancel();
			}
		});
		mAlertDialog = builder.create();
		// Attaching the cancel listener here makes both back-press and the negative button count
		// as a refusal.
		mAlertDialog.setOnCancelListener(mOnCancel3GOfflineDialog);
		mAlertDialog.show();
	}

	protected void showRetryDialog() {
		cancelDialog();
		if (!TextUtils.isEmpty(AutoManager.getInstance(mContext).getActivePlugin())) {
			// On the plugin path only a notice is shown; no retry handler is attached, so enable
			// is not reported from here.
			AutoManager.getInstance(mContext).showDialogOnOtherPlatform("网络出问题", null, null, null, AutoConstants.DialogType.NetWork_Error);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(R.string.no_network);
			builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!NetworkUtil.isNetworkAvailable(mContext)) {
						// Still offline: the dialog is rebuilt, which repeats until the network
						// returns or the user gives up.
						showRetryDialog();
					} else {
						if (mOnNetworkCheckListener != null) {
							mOnNetworkCheckListener.onNetworkStateEnable();
							logger.info("onNetworkStateEnable()");
						}
					}
				}
			});
			builder.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAlertDialog.cancel();
				}
			});

			mAlertDialog = builder.create();
			mAlertDialog.show();
		}
	}

	/** 取消弹出框 */
	private void cancelDialog() {
		// Only a showing dialog is cancelled; for the offline dialog this also fires its cancel
		// listener.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.cancel();
		}
	}

	/** 3G开关是否打开 */
	private boolean getIs3GSwitchOn() {
		// Both switches are stored through ListenSetting, so a user's choice carries over to later
		// checks.
		return ListenSetting.is3gListenOn(mContext);
	}

	/** 设置3G开关状态 */
	private void set3GSwitchOn(boolean enable) {
		ListenSetting.set3gListenerStatus(mContext, enable);
	}

	/** 3G允许下载是否开启 */
	private boolean getIs3GOfflineSwitchOn() {
		return ListenSetting.is3gOfflineOn(mContext);
	}

	/** 设置下载的开关状态 */
	private void set3GOfflineSwitchOn(boolean enable) {
		ListenSetting.set3gOfflineStatus(mContext, enable);
	}
}
