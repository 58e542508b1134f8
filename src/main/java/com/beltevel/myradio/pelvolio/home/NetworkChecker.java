/*
 * Process-wide singleton that checks connectivity before an action and reports the outcome through
 * NetworkCheckListener. init must run before getInstance returns anything, and setActivity
 * supplies the Activity the dialogs need; without one no AlertDialog appears and the waiting
 * listener is not called. checkNetwork shows a no-network prompt, or asks an active AutoManager
 * plugin to show one, and calls onNetworkEnabled when connected. checkMobileNetwork asks on a
 * mobile connection whether it may be used, stores acceptance through ListenSetting and reports
 * enabled or cancelled.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.auto.AutoManager;
import com.beltevel.myradio.pelvolio.dao.ListenSetting;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.pelvolio.sdk.auto.AutoConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 网络状况检测类
 * 1. 检测网络
 * 2. 检测当前3G网络下是否允许在线试听
 */
public class NetworkChecker {
	private static final Logger LOG = LoggerFactory.getLogger(NetworkChecker.class);
	/**
	 * Each init replaces the instance; release clears it, so getInstance returns null afterwards.
	 */
	private static NetworkChecker instance;
	public static void init(Context context) {
		instance = new NetworkChecker(context);
	}
	public static void setActivity(Activity activity) {
		if (instance != null) {
			instance.activity = activity;
		}
	}
	public static void release() {
		instance = null;
	}
	public static NetworkChecker getInstance() {
		return instance;
	}
	
	private Context context;
	private Activity activity;
	private AlertDialog dialog;
	/**
	 * checkNetwork and checkMobileNetwork keep separate listener slots, and each call overwrites
	 * its own slot, so later callbacks go to the most recent listener.
	 */
	private NetworkCheckListener listener;
	private NetworkCheckListener listener3g;
	
	public interface NetworkCheckListener {
		public void onNetworkEnabled();
		public void onNetworkCancelled();
	}
	
	public NetworkChecker(Context context) {
		this.context = context;
	}
	
	public void checkNetwork(NetworkCheckListener onNetworkCheckListener) {
		listener = onNetworkCheckListener;
		if (NetworkUtil.isMobileConnected(context)) {
		}
		
		if (!NetworkUtil.isNetworkAvailable(context)) {
			showNoNetworkDialog();
		} else if (listener != null) {
			listener.onNetworkEnabled();
			LOG.info("onNetworkStateEnable()");
		}
	}
	
	public void checkMobileNetwork(NetworkCheckListener onNetworkCheckListener) {
		listener3g = onNetworkCheckListener;
		
		if (NetworkUtil.isMobileConnected(context) && !is3gOfflineOn()) {
			// If showing the dialog throws, the exception is printed and the listener is told
			// the check was cancelled.
			try {
				show3gDialog();
			} catch (Exception e) {
				e.printStackTrace();
				if (listener3g != null) {
					listener3g.onNetworkCancelled();
				}
			}
		} else if (listener3g != null) {
			listener3g.onNetworkEnabled();
			LOG.info("onNetworkStateEnable()");
		}
	}
	
	protected void show3gDialog() {
		// Any open dialog is cancelled first; cancelling a dialog created here runs
		// cancelListener, which reports onNetworkCancelled to listener3g.
		dismissDialog();
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.allow_to_use_3g);
			builder.setPositiveButton(R.string.use_3g, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					set3gOfflineSwitch(true);
					if (listener3g != null) {
						listener3g.onNetworkEnabled();
						LOG.info("set3GOfflineSwitchOn()");
					}
				}
			});
			builder.setNegativeButton(R.string.not_use_3g, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// Declining cancels the dialog, so the refusal reaches listener3g through
					// cancelListener as onNetworkCancelled.
					dialog.cancel();
				}
			});
			dialog = builder.create();
			dialog.setOnCancelListener(cancelListener);
			dialog.show();
		}
	}
	
	protected void showNoNetworkDialog() {
		dismissDialog();
		// When an AutoManager plugin is active, the error is shown on that platform instead of an
		// AlertDialog, and listener is not called here.
		if (!TextUtils.isEmpty(AutoManager.getInstance(context).getActivePlugin())) {
			AutoManager.getInstance(context).showDialogOnOtherPlatform("网络出问题", null, null, null, AutoConstants.DialogType.NetWork_Error);
		} else if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(R.string.no_network);
			builder.setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					// Retrying checks again and reopens this dialog while the network is still
					// unavailable.
					if (!NetworkUtil.isNetworkAvailable(context)) {
						showNoNetworkDialog();
					} else if (listener != null) {
						listener.onNetworkEnabled();
						LOG.info("onNetworkStateEnable()");
					}
				}
			});
			builder.setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					dialog.cancel();
				}
			});
			// No cancel listener is set here, so dismissing the no-network dialog does not notify
			// either listener.
			dialog = builder.create();
			dialog.show();
		}
	}
	
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface arg0) {
			LOG.info("Dialog is canceled !!");
			if (listener3g != null) {
				listener3g.onNetworkCancelled();
			}
		}
	};
	
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
		}
	}
	
	private boolean is3gOfflineOn() {
		return ListenSetting.is3gOfflineOn(context);
	}
	
	private void set3gOfflineSwitch(boolean switchOn) {
		ListenSetting.set3gOfflineStatus(context, switchOn);
	}
}
