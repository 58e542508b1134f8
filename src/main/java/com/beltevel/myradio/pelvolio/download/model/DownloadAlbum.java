/*
 * Extends the SDK album info with a local image path, built from the image download directory plus
 * the file name of mImageUrl, and a check that mAlbumType equals 2.
 */
package com.beltevel.myradio.pelvolio.download.model;

import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.pelvolio.sdk.auto.DownloadAlbumInfo;

public class DownloadAlbum extends DownloadAlbumInfo {
	public String getLocalImagePath() {
		StringBuffer _BB = new StringBuffer();
		// 2: image resource directory
		_BB.append(DownloadUtils.getDownloadDir(2));
		_BB.append(DownloadUtils.getFileName(mImageUrl));
		return _BB.toString();
	}
	
	public boolean isAlbumTypeTwo() {
		return mAlbumType == 2;
	}
	
}
