/*
 * Checks a server for a newer app version, asks the user whether to update, downloads the APK
 * through DownloadManager and opens the installer once that download completes. One shared
 * instance is created by getInstance; its constructor registers a download-complete receiver, and
 * destroy() unregisters it and clears the instance so the next getInstance builds a fresh one.
 * checkVersion arms a one-minute timeout, cancels earlier requests under TAG and sends the
 * request. The response's updateType picks one of three outcomes: "already newest", a forced
 * prompt or a recommended prompt. Pressing Update in the prompt enqueues the download, and the
 * receiver matches its id before installing.
 */
package com.beltevel.myradio.pelvolio.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonStringRequest;
import com.beltevel.myradio.pelvolio.dao.VersionCheckDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VersionUpdateWorker {

	private static final String TAG = VersionUpdateWorker.class
			.getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger(VersionUpdateWorker.class);
	
	/**
	 * Values of updateType in the server response: 1 forces the update, 0 only recommends it, -1
	 * means the installed version is current.
	 */
	private static final int UPDATE_TYPE_FORCE = 1;
	private static final int UPDATE_TYPE_RECOMMEND = 0;
	private static final int UPDATE_TYPE_DEFAULT = -1;

	/**
	 * 60000 ms; if no response arrives by then, the pending check is reported as failed and its
	 * request is cancelled.
	 */
	private static final int MAX_CHECK_DURATION = 1000 * 60;// 1分钟

	private Context mContext = null;
	private Handler mHandler = new Handler();
	/**
	 * Keeps the context from the first getInstance call; contexts passed in later calls are
	 * ignored until destroy() clears this.
	 */
	private static VersionUpdateWorker sInstance;

	/**
	 * True while a version request is in flight; both callbacks clear it, and the timeout runnable
	 * only reports failure while it is still set.
	 */
	private boolean mDoingCheck = false;
	private static final String KEY_RESULT = "result";
	private static final String KEY_URL = "updateUrl";
	private static final String KEY_TYPE = "updateType";
	private static final String KEY_UPDATE_VERSION = "updateVersion";
	private static final String KEY_UPDATE_INFO = "updateInfo";

	/**
	 * Id returned by enqueue for the current APK download; the receiver ignores completion
	 * broadcasts carrying any other id.
	 */
	private long mDownloadId;
	private VersionUpdateWorker(Context context) {
		mContext = context;
		mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// The receiver is registered for as long as this instance lives and stays registered until
		// destroy().
		context.registerReceiver(mReceiver, filter);
	}

	/**
	 * Returns the shared instance, building it with this context only when none exists.
	 */
	public static VersionUpdateWorker getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VersionUpdateWorker(context);
		}

		return sInstance;
	}

	public interface OnVersionCheckListener {
		void onForceUpdate();

		void onForceUpdateExit();

		void onCheckEnded();

		void onCheckFailed();
	}
	private JsonStringRequest mRequest;
	/**
	 * When the broadcast id (0 if the extra is absent) matches mDownloadId, it asks
	 * DownloadManager for the local file URI and passes it to install; a missing column or a
	 * failed install shows the error toast.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
			if (id != 0 && id == mDownloadId) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(mDownloadId);
				Cursor c = mDownloadManager.query(query);
				// An empty cursor, for example when the download entry was removed, skips
				// installing silently; the cursor is closed either way.
				if (c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
					if (columnIndex >= 0) {
						String fileUri = c.getString(columnIndex);
						logger.debug("file uri {}", fileUri);
						try {
							install(Uri.parse(fileUri));
						} catch(Exception e){ 
							e.printStackTrace(); 
							showUpdateError();
						}
					} else {
						showUpdateError();
					}
				}
				c.close();
			}
		}
	};
	private DownloadManager mDownloadManager;
	
	/**
	 * displayTips only decides whether the "already newest" toast appears; the listener may be
	 * null, and every callback path checks for that.
	 */
	public void checkVersion(final Activity activity, 
			final OnVersionCheckListener onVersionCheckListener, boolean displayTips) {
		if (!NetworkUtil.isNetworkAvailable(mContext)) {
			notifyCheckFailed(onVersionCheckListener);
			return;
		}
		// Drops the timeout of any earlier check so that only the latest check's timer can fire.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mDoingCheck) {
					notifyCheckFailed(onVersionCheckListener);
					mDoingCheck = false;
					VolleyManager.getInstance(mContext).cancelAllRequest(
							TAG);
				}
			}
		}, MAX_CHECK_DURATION);
		// Cancels an older in-flight version request with the same tag, so the earlier check's
		// callbacks are not delivered alongside the new ones.
		VolleyManager.getInstance(mContext).cancelAllRequest(
				TAG);
		new VersionCheckDao(mContext, TAG).executeVersionCheck(
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						logger.info("checkVersion: onResponse {}", response);
						mDoingCheck = false;
						try {
							// Expects {"result":{"updateType":n,"updateUrl":"..."}}; a missing key
							// throws JSONException, which shows the error toast and reports
							// failure.
							JSONObject versionInfo = new JSONObject(response)
									.getJSONObject(KEY_RESULT);
							int type = versionInfo.getInt(KEY_TYPE);
							String url = versionInfo.getString(KEY_URL);
							switch (type) {
							case UPDATE_TYPE_DEFAULT:
								if (displayTips) {
									Toast.makeText(
											mContext,
											R.string.tips_update_already_newest,
											Toast.LENGTH_LONG).show();
								}
								if (onVersionCheckListener != null) {
									onVersionCheckListener.onCheckEnded();
								}
								break;
							case UPDATE_TYPE_FORCE:
								promptUpdate(activity, url, true,
										onVersionCheckListener);
								break;
							case UPDATE_TYPE_RECOMMEND:
								promptUpdate(activity, url, false,
										onVersionCheckListener);
								break;
							// An unknown type such as 2 reports failure without showing any toast.
							default:
								notifyCheckFailed(onVersionCheckListener);
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showUpdateError();
							notifyCheckFailed(onVersionCheckListener);
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDoingCheck = false;
						showUpdateError();
						notifyCheckFailed(onVersionCheckListener);
						if(error!=null &&error.networkResponse != null&&error.networkResponse.data != null){
							logger.error("onErrorResponse: code:{} data:{}", error.networkResponse.statusCode, new String(error.networkResponse.data));
						}
					}
				});
		mDoingCheck = true;
	}

	private void notifyCheckFailed(OnVersionCheckListener onVersionCheckListener) {
		if (onVersionCheckListener != null) {
			onVersionCheckListener.onCheckFailed();
		}
	}

	private void showUpdateError() {
		ToastUtil.showToast(mContext, R.string.tip_error_update,
				Toast.LENGTH_LONG);
	}

	/**
	 * A forced prompt offers Exit, which calls onForceUpdateExit, and cannot be cancelled with
	 * back or an outside tap; a recommended prompt offers Cancel, which only dismisses. The
	 * dismiss listener runs however the dialog closes, including after Update or Exit. So a forced
	 * prompt always ends with onForceUpdate and a recommended one with onCheckEnded.
	 */
	private void promptUpdate(Activity context, final String url,
			final boolean forceUpdate,
			final OnVersionCheckListener onCompletionListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setPositiveButton(R.string.update,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						initiateDownloadTask(url);
					};
				});
		if (forceUpdate) {
			builder.setNegativeButton(R.string.exit,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (onCompletionListener != null) {
								onCompletionListener.onForceUpdateExit();
							}
						}
					});
		} else {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.setTitle(R.string.prompt_update);
		AlertDialog dialog = builder.create();
		if (forceUpdate) {
			dialog.setCancelable(false);
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (onCompletionListener != null) {
					if (forceUpdate) {
						onCompletionListener.onForceUpdate();
					} else {
						onCompletionListener.onCheckEnded();
					}
				}
			}
		});
		// If showing fails, the exception is only printed; the dismiss listener never runs, so no
		// listener callback fires.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type; FLAG_ACTIVITY_NEW_TASK is required
	 * because mContext need not be an Activity.
	 */
	private void install(Uri uri) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setDataAndType(uri, "application/vnd.android.package-archive");
		mContext.startActivity(install);
	}

	/**
	 * Unregistering errors are swallowed; cancelling requests under TAG and nulling sInstance mean
	 * the next getInstance registers a new receiver.
	 */
	public void destroy() {
		try {
			mContext.getApplicationContext().unregisterReceiver(mReceiver);
		} catch(Exception e) {
			e.printStackTrace();
		}
		mDoingCheck = false;
		VolleyManager.getInstance(mContext).cancelAllRequest(
				TAG);
		sInstance = null;
	}
	
	private void initiateDownloadTask(String url) {
		
		// Removes the previous download recorded by DataUtil, which also deletes its file, before
		// enqueueing the new one under the same fixed file name.
		if (DataUtil.getDownloadIdOfApk(mContext) > 0) {
			mDownloadManager.remove(DataUtil.getDownloadIdOfApk(mContext));
		}
		Uri uri = Uri.parse(url);
		try{
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(
					DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.setAllowedOverRoaming(false);

			request.setDestinationInExternalPublicDir("/Download/", "pelvolio.apk");
			mDownloadId = mDownloadManager.enqueue(request);
			// The id is kept both in the field, for the receiver, and through DataUtil, so a later
			// call can remove this download.
			DataUtil.setDownloadIdOfApk(mContext, mDownloadId);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showUpdateError();
		}
	}
	
}
