/*
 * Builds the on-card folder layout for downloaded programs, cached images and apks, turns a URL
 * into a flat file name inside those folders, and answers file size, URL type and free-space
 * questions. getDownloadPath supplies the base directory that the name, path and size helpers
 * append to. The free-space checks compare the card's available bytes against two fixed
 * thresholds.
 */
package com.beltevel.myradio.pelvolio.download;

import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadFileUtil {

	private static final String SUFFFIX_IMAGE_JPG = ".jpg";
	private static final String SUFFFIX_IMAGE_PNG = ".png";

	private static final String DEFAULT_PATH = "default";

	/**
	 * 10485760 is 10 × 1024 × 1024, so 10 MiB.
	 */
	public static final long MIN_SDCARD_SPACE_4_DOWNLOAD_PROGRAM = 10485760L;
	/**
	 * 4194304 is 4 × 1024 × 1024, so 4 MiB.
	 */
	public static final long MIN_SDCARD_SPACE_4_OFFLINE = 4194304L;

	public static final String SEPARATOR = File.separator;

	/**
	 * Creates the program, image and apk folders, all under the same pelvolio base directory.
	 */
	public static void createDownloadFolders() {
		FileUtils.ensureDirectory(new File(getDownloadPath(1))); // 创建节目下载路径
		FileUtils.ensureDirectory(new File(getDownloadPath(2))); // 创建图片缓存路径
		FileUtils.ensureDirectory(new File(getDownloadPath(3))); // 创建Apk下载路径
	}

	/**
	 * [获取下载的路径目录]<br/>
	 * 
	 * param：媒体类型，1：节目包，2：缓存图片，3：apk
	 * 
	 * @return 文件路径(绝对路径)<br/>
	 */
	public static String getDownloadPath(int mediaType) {
		// For example, with a card path of /sdcard and type 2, the result is
		// /sdcard/pelvolio/image/.
		StringBuffer downloadPath = new StringBuffer();
		String sdAbsolutePath = SdCardUtil.getSdcardPath();
		downloadPath.append(sdAbsolutePath).append(SEPARATOR)
				.append("pelvolio").append(SEPARATOR);

		// Any other type yields the bare pelvolio base folder. Every result ends with a separator,
		// so a file name can be appended directly.
		if (mediaType == 1) {
			// 节目下载路径
			downloadPath.append("download").append(SEPARATOR);
		} else if (mediaType == 2) {
			// 缓存图片路径
			downloadPath.append("image").append(SEPARATOR);
		} else if (mediaType == 3) {
			// apk
			downloadPath.append("autoPlugin").append(SEPARATOR);
		}

		return downloadPath.toString();
	}

	// 根据url获得下载的文件名
	public static String getDownloadFileNameByUrl(String url) {
		if (TextUtils.isEmpty(url))
			return DEFAULT_PATH;
		// 获得下载的文件名，去掉http://前缀，把/全部转换为-
		return url.substring(7).replace("/", "-");
	}

	// 根据url获得缓存图片的完整路径
	public static String getDownloadFilePathByUrl(String url) {
		if (TextUtils.isEmpty(url))
			return DEFAULT_PATH;
		// The image folder (type 2) is joined with the flattened name. An empty url returns only
		// "default", not a full path.
		String fileideString = getDownloadPath(2) + getDownloadFileNameByUrl(url);
		return fileideString;
	}

	// 删除节目以及图片的缓存
	public static void deleteDownloadFile(DownloadItem item) {
		if (item != null && item.getPlayItem() != null) {
			// Both stored offline URLs are treated as local paths and deleted. A null item or play
			// item does nothing.
			FileUtils.deletePath(item.getPlayItem().getOfflinePicUrl());
			FileUtils.deletePath(item.getPlayItem().getOfflinePlayUrl());
		}
	}

	/**
	 * [检测是否是图片url]<br/>
	 * 
	 * @param url
	 * @return<br/>
	 */
	public static boolean isImageUrl(String url) {
		// The suffix match is case-sensitive, so ".JPG" does not count.
		if (!TextUtils.isEmpty(url) && (url.endsWith(SUFFFIX_IMAGE_JPG) || url.endsWith(SUFFFIX_IMAGE_PNG))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * [检测是否是apk下载url]<br/>
	 * 
	 * @param url
	 * @return<br/>
	 */
	public static boolean isApkUrl(String url) {
		// This is also case-sensitive on ".apk".
		return TextUtils.isEmpty(url) ? false : url
				.endsWith(".apk");
	}

	// 根据节目完整url获取已经下载完成的节目文件的大小
	public static long getDownloadFileSizeByUrl(String url) {
		long size = 0;
		if (TextUtils.isEmpty(url))
			return size;
		// This looks only in the program folder (type 1). File.length gives 0 when the file is
		// absent.
		String fileideString = getDownloadPath(1) + getDownloadFileNameByUrl(url);
		File file = new File(fileideString);
		size = file.length();
		return size;
	}

	// 格式化单位
	public static String formatFileSize(long fileS) {
		// Zero or negative input returns "0mb" without decimals.
		if (fileS <= 0) {
			return "0mb";
		}
		DecimalFormat df = new DecimalFormat("##0.00");
		// For example, 1572864 bytes / 1024 / 1024 = 1.5, which formats as "1.50mb".
		double size = fileS / 1024.00 / 1024.00;
		return df.format(size) + "mb";
	}

	/**
	 * [是否空间足够，以供离线操作]<br/>
	 * 
	 * @return<br/>
	 */
	public static boolean isSDCardSpaceEnough4Offline() {
		long availableBytes = SdCardUtil.getSdcardAvailableSize();
		// The comparison is strict, so exactly 4 MiB free counts as not enough.
		return availableBytes > MIN_SDCARD_SPACE_4_OFFLINE;
	}

	/**
	 * [是否空间足够，以供下载节目]<br/>
	 * 
	 * @return<br/>
	 */
	public static boolean isSDCardSpaceEnough4DownloadProgram() {
		long availableBytes = SdCardUtil.getSdcardAvailableSize();
		// The same strict check applies with the 10 MiB program threshold.
		return availableBytes > MIN_SDCARD_SPACE_4_DOWNLOAD_PROGRAM;
	}

}
