package com.beltevel.myradio.pelvolio.download.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.pelvolio.sdk.auto.DownloadAlbumInfo;

public class DownloadAlbum extends DownloadAlbumInfo {
	public DownloadAlbum() {
	}

	private DownloadAlbum(Parcel in) {
		super(in);
	}

	// Fragment arguments carry a DownloadAlbum; a restored bundle rebuilds it with this CREATOR.
	public static final Parcelable.Creator<DownloadAlbum> CREATOR = new Parcelable.Creator<DownloadAlbum>() {
		@Override
		public DownloadAlbum createFromParcel(Parcel source) {
			return new DownloadAlbum(source);
		}

		@Override
		public DownloadAlbum[] newArray(int size) {
			return new DownloadAlbum[size];
		}
	};

	/**
	 * Local image path: image directory followed by the file name taken from mImageUrl.
	 */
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
