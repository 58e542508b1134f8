package com.beltevel.myradio.pelvolio.download;

import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 下载工具类
 *
 */

public class DownloadUtils {

    public static final String SEPARATOR = File.separator;

    public static void createDirectories() {
        FileUtils.ensureDirectory(new File(getDownloadDir(1)));
        FileUtils.ensureDirectory(new File(getDownloadDir(2)));
        FileUtils.ensureDirectory(new File(getDownloadDir(3)));
    }

    public static String getDownloadDir(int mediaType) {
        StringBuffer downloadPath = new StringBuffer();

        String sdAbsolutePath = SdCardUtil.getSdcardPath();
        downloadPath.append(sdAbsolutePath).append(SEPARATOR).append("pelvolio").append(SEPARATOR);
        // Any other type gets the bare pelvolio folder with no sub-folder.
        if (mediaType == 1) {
            downloadPath.append("download").append(SEPARATOR);
        } else if (mediaType == 2) {
            downloadPath.append("image").append(SEPARATOR);
        } else if (mediaType == 3) {
            downloadPath.append("autoPlugin").append(SEPARATOR);
        }

        return downloadPath.toString();
    }

    public static String getFileName(String url) {
        return TextUtils.isEmpty(url) ? "default" : url.substring(7).replace("/", "-");
    }

    public static String getCachePath(String url) {
        return TextUtils.isEmpty(url) ? "default" : getDownloadDir(2) + getFileName(url);
    }

    public static boolean isImageUrl(String url) {
        // Only lower-case .jpg and .png endings count; such urls are stored in the image folder.
        return !TextUtils.isEmpty(url) && (url.endsWith(".jpg") || url.endsWith(".png"));
    }

    public static boolean isApkUrl(String url) {
        return TextUtils.isEmpty(url) ? false : url.endsWith(".apk");
    }

    /**
     * Always looks in the type 1 folder, so files kept in the image or apk folders report 0 here.
     */
    public static long getLocalFileSize(String url) {
        long size = 0L;
        if (TextUtils.isEmpty(url)) {
            size = 0L;
        } else {
            String path = getDownloadDir(1) + getFileName(url);
            File file = new File(path);
            size = file.length();
        }

        return size;
    }

    public static String formatSize(long bytes) {
        String formatted = "";
        if (bytes <= 0L) {
            formatted = "0M";
        } else {
            // 1572864 bytes is 1.5 times 1048576 and prints as 1.5M; sizes of zero or less print
            // as 0M.
            DecimalFormat format = new DecimalFormat("##0.0");
            double megabytes = (double) bytes / 1048576.0D;
            formatted = format.format(megabytes) + "M";
        }

        return formatted;
    }

    public static boolean hasEnoughSpace() {
        long freeSpace = SdCardUtil.getSdcardAvailableSize();
        // True only above 4194304 bytes, a lower bar than the 10485760 free bytes DownloadTask
        // requires before writing.
        return freeSpace > 4194304L;
    }
}
