/*
 * Checks the server for a newer app version and offers the update in an optional or forced dialog.
 * It downloads the APK with DownloadManager and, when the download completes, opens the installer
 * only if the file's signatures match those of the installed app. checkVersion drives the request
 * and reports outcomes through UpdateListener; downloadApk records the download id, which
 * downloadReceiver (registered in the constructor) matches against the completion broadcast. The
 * singleton lives from getInstance until release, and the checking flag is shared by the request
 * listeners and a 60 s watchdog.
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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.VersionCheckDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;

public class UpdateManager {

	public interface UpdateListener {

		/**
		 * 跳过更新
		 */
		void onSkipped();

		/**
		 * 请求退出应用程序
		 */
		void onExitRequested();

		/**
		 * 强制性更新对话框关闭
		 */
		void onForcedDismiss();

		/**
		 * 版本检测失败
		 */
		void onCheckFailed();
	}

	private static final String TAG = UpdateManager.class.getSimpleName();
	private static final Logger LOGGER = LoggerFactory.getLogger(UpdateManager.class);

	private static UpdateManager instance;

	private DownloadManager downloadManager;
    private Context context = null;
    /**
     * Id of the download started by this instance; the receiver ignores completions for any other
     * id.
     */
    private long downloadId;

    /**
     * Bound to the looper of the thread that constructs the manager, so the watchdog runs on that
     * thread.
     */
    private Handler handler = new Handler();

	/**
	 * True from queuing a version request until a response, an error, the watchdog or release; the
	 * watchdog acts only while it is set.
	 */
	private boolean checking = false;

	private UpdateManager(Context context) {
		this.context = context;
        this.downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver, intentFilter);
	}

	/**
	 * The first context is kept and registers the receiver; after release, the next call builds
	 * and registers a fresh instance.
	 */
	public static UpdateManager getInstance(Context context) {

		if (instance == null) {
			instance = new UpdateManager(context);
		}

		return instance;
	}

	/**
	 * 版本检测
	 * @param activity
	 * @param updateListener
	 * @param showDialog
	 */
	public void checkVersion(final Activity activity, final UpdateListener updateListener, final boolean showDialog) {
		// Without a network, the listener gets onCheckFailed at once and no request is made.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			notifyCheckFinished(updateListener);
			return;
		}

		// 60 s watchdog: if still checking, report failure and cancel the request. Each call
		// replaces the watchdog of any earlier check.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (checking) {
					notifyCheckFinished(updateListener);
					checking = false;
					VolleyManager.getInstance(context).cancelAllRequest(TAG);
				}
			}
		}, 60000);


		// Drops any earlier check still in flight, so only the latest request can answer.
		VolleyManager.getInstance(context).cancelAllRequest(TAG);

		VersionCheckDao versionCheckDao = new VersionCheckDao(context, TAG);
		versionCheckDao.executeVersionCheck(new Response.Listener() {

			@Override
			public void onResponse(Object response) {

				handleResponse((String) response);
			}

			public void handleResponse(String response) {
				LOGGER.info("checkVersion: onResponse {}", response);
				checking = false;
				try {

					// Expected shape: {"result":{"updateType":n,"updateUrl":s}}. Both fields are
					// required for every updateType because updateUrl is read before the switch; a
					// missing one goes to the catch below.
					JSONObject jsonObj = new JSONObject(response);

					JSONObject json = jsonObj.getJSONObject("result");

					int updateType = json.getInt("updateType");
					final String updateUrl = json.getString("updateUrl");

					// -1 means no update (with a toast only when showDialog is set), 0 an optional
					// update and 1 a forced one; any other value is reported as onCheckFailed.
					switch (updateType) {
						case -1:
							if (showDialog) {
								Toast.makeText(context, R.string.tips_update_already_newest, Toast.LENGTH_LONG).show();
							}

							if (updateListener != null) {
								updateListener.onSkipped();
							}

							break;
						case 0:

							showUpdateDialog(activity, updateUrl, false, updateListener);

							break;
						case 1:

							showUpdateDialog(activity, updateUrl, true, updateListener);
							break;
                        default:
                            notifyCheckFinished(updateListener);
                            break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
                    showUpdateError();
					// 解析错误
					notifyCheckFinished(updateListener);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				// Resets checking, so the still-pending watchdog does nothing when it fires.
				checking = false;
				showUpdateError();
				notifyCheckFinished(updateListener);

				if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                    LOGGER.error("onErrorResponse: code:{} data:{}", error.networkResponse.statusCode,
                            new String(error.networkResponse.data));
                }
			}
		});

		checking = true;

	}

	private void notifyCheckFinished(UpdateListener updateListener) {
		if (updateListener != null) {
			updateListener.onCheckFailed();
		}
	}

    /**
     * 检查错误
     */
    private void showUpdateError() {
        ToastUtil.showToast(context, R.string.tip_error_update, Toast.LENGTH_LONG);
    }

    /**
     * 是否强制更新
     *
     * @param activity
     * @param updateUrl
     * @param updateListener
     * @param forceUpdate
     */
    private void showUpdateDialog(Activity activity, final String updateUrl,
								  final boolean forceUpdate, final UpdateListener updateListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadApk(updateUrl);
            }
        });

        // A forced dialog offers exit instead of cancel, and the back key or an outside touch
        // cannot dismiss it.
        if (forceUpdate) {
            // 强制更新
            builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (updateListener != null) {
                        updateListener.onExitRequested();
                    }
                }
            });

        } else {
            // 可选择更新
            builder.setNegativeButton(R.string.cancel, null);
        }

        builder.setTitle(R.string.prompt_update);
        AlertDialog alertDialog = builder.create();

        if (forceUpdate) {
            alertDialog.setCancelable(false);
        }

        // Dismiss also follows any button press, so pressing update or exit on a forced dialog
        // calls onForcedDismiss, and any choice on an optional dialog calls onSkipped.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (updateListener != null) {
                    if (forceUpdate) {
						updateListener.onForcedDismiss();
					} else {
						updateListener.onSkipped();
					}
                }
            }
        });
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openApk(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    private boolean hasSameSignatures(Uri apkUri) {
        // Only a local file URI with a path can be checked; anything else counts as a mismatch.
        if (apkUri == null || !"file".equals(apkUri.getScheme()) || apkUri.getPath() == null) {
            return false;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkUri.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // The archive must carry at least one signature, and its array must equal the
            // installed app's element by element, in the same order.
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Pairs with getInstance: afterwards the receiver no longer hears download completions, and
	 * the next getInstance creates a new manager.
	 */
	public void release() {
		try {
			context.unregisterReceiver(downloadReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		checking = false;
		VolleyManager.getInstance(context).cancelAllRequest(TAG);

		instance = null;
	}

	private void downloadApk(String downloadUrl) {
        // A previous APK download recorded in AppPrefs is removed before a new one is enqueued.
        if (AppPrefs.getDownloadIdOfApk(context) > 0) {
            downloadManager.remove(AppPrefs.getDownloadIdOfApk(context));
        }

        Uri resource = Uri.parse(downloadUrl);

        try {
            // DownloadManager.Request throws IllegalArgumentException for URIs that are not http
            // or https, which shows the update error toast.
            DownloadManager.Request request = new DownloadManager.Request(resource);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            // The file goes to the public Downloads directory as pelvolio.apk. Its id is kept in
            // memory for the receiver and in AppPrefs for the next download.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "pelvolio.apk");

            downloadId = downloadManager.enqueue(request);
            AppPrefs.setDownloadIdOfApk(context, downloadId);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            showUpdateError();
        }
    }

	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {


			// The default of 0 stands for a broadcast without an id; such broadcasts and
			// completions of other downloads are ignored.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

			if (id == 0 || id != downloadId) {
				return;
			}


			DownloadManager.Query query = new DownloadManager.Query();

			query.setFilterById(downloadId);

			Cursor cursor = downloadManager.query(query);
			// An empty cursor does nothing; a row without the local URI column shows the error
			// toast.
			if (cursor.moveToFirst()) {
                int apkUriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                if (apkUriIndex >= 0) {
                    String apkUriString = cursor.getString(apkUriIndex);
                    LOGGER.debug("file uri {}", apkUriString);

                    try {
                        Uri apkUri = Uri.parse(apkUriString);
                        // Only a signature match opens the installer; a mismatch or unreadable
                        // archive shows the error toast, and parse or launch exceptions are
                        // printed.
                        if (hasSameSignatures(apkUri)) {
                            openApk(apkUri);
                        } else {
                            showUpdateError();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showUpdateError();
                }

			}
			cursor.close();
		}

	};
}
