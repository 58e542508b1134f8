/*
 * Helpers for installing and updating a plugin app. They decide from an AutoPluginData record
 * whether an installed package has a newer version available, show confirmation dialogs, queue an
 * APK download with the system DownloadManager, and open the package installer for a downloaded
 * file. Two static dialog fields are shared state that stop a dialog from being stacked while one
 * is still visible. Callers pass in the positive-button listeners, so what happens on confirm is
 * decided outside these methods.
 */
package com.beltevel.myradio.pelvolio.auto;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginData;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.PackageUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AutoUtils {
    private final static Logger logger = LoggerFactory.getLogger(AutoUtils.class);

    /**
     * Static references to the most recent dialogs; each keeps the Context it was built with.
     */
    private static AlertDialog updatePluginDialog;
    private static AlertDialog downloadNeuDialog;

    /**
     * Returns true only when the package is installed and the record's version code is strictly
     * greater than the installed one. A null record or empty package name gives false. A version
     * string that fails to parse leaves versionCode at 0, so "abc" against an installed version 5
     * gives false.
     */
    public static boolean isAutoDataHasUpdate(Context mContext, AutoPluginData autoData) {
        boolean need = false;
        String packageName = autoData != null ? autoData.getPackageName() : null;
        if (autoData != null && !TextUtils.isEmpty(packageName)) {
            int versionCode = 0;
            try {
                versionCode = Integer.parseInt(autoData.getVersionCode());
            } catch (Exception e) {
                e.printStackTrace();
                logger.info("parse Apk version code error: {}", autoData.getVersionCode());
            }
            final int appVersionCode = PackageUtils.getVersionCode(mContext, packageName);
            if (versionCode > appVersionCode && PackageUtils.isInstalled(mContext, packageName)) {
                need = true;
            }
        }
        return need;
    }

    public static void showIsDownloadNeuDialog(Context mContext, DialogInterface.OnClickListener listener) {
        // A new dialog is built only when none exists or the previous one has been dismissed.
        // Repeated calls while it is showing do nothing, and their listener is ignored.
        if (downloadNeuDialog == null || !downloadNeuDialog.isShowing()) {
            downloadNeuDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.auto_is_download_title)
                    .setMessage(R.string.auto_is_download_message)
                    .setPositiveButton(R.string.auto_is_download_confirm, listener)
                    .setNegativeButton(R.string.auto_is_download_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Uses the same guard as the download dialog and shares its title, but takes a caller-supplied
     * message and update button texts.
     */
    public static void showIsUpdatePluginDialog(Context mContext, String message, DialogInterface.OnClickListener listener) {
        if (updatePluginDialog == null || !updatePluginDialog.isShowing()) {
            updatePluginDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.auto_is_download_title)
                    .setMessage(message)
                    .setPositiveButton(R.string.auto_is_update_confirm, listener)
                    .setNegativeButton(R.string.auto_is_update_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Returns the DownloadManager id, or -1 if building or enqueuing the request throws
     * IllegalArgumentException, in which case a long toast is shown instead. A successful id is
     * also saved through AppPrefs.
     */
    public static long initiateDownloadTask(Context mContext, String apkUrl) {
        DownloadManager mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(apkUrl);
        long id = -1;
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Mobile data and Wi-Fi are both allowed, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            request.setAllowedOverRoaming(false);
            //sdcard的目录下的download文件夹
            request.setDestinationInExternalPublicDir("/Download/", "carlife.apk");
            id = mDownloadManager.enqueue(request);
            AppPrefs.setDownloadIdOfApk(mContext, id);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.tip_downloadplugin, Toast.LENGTH_LONG);
        }
        return id;
    }

    /**
     * Hands the URI to the system installer as an ACTION_VIEW with the APK MIME type.
     */
    public static void install(Context mContext, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }

}
