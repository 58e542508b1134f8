/*
 * Wraps one downloadable audio as a PlayItemEntry together with download progress (bytes done,
 * total bytes, status) and a check flag for the edit page. fromAudioInfo builds an item from a
 * network AudioInfo and fixes the local file paths for the audio and its image. toPlayItem turns
 * an entry into a PlayItem for the player. The ID and URL getters all go through
 * isPlayItemInvalid, and ordering compares the entries' orderNum.
 */
package com.beltevel.myradio.pelvolio.download.model;

import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;

/**
 * 下载声音进度信息,PlayItemEntry的一些信息
 */
public class DownloadItem implements Comparable<Object> {

	private boolean checked; // 是否在编辑页选中
	private long downloadedSize; // 已下载大小
	private long totalSize; // 声音总大小

	/**
	 * Starts at 1 until setDownloadStatus changes it; DownloadItemStore filters and counts items
	 * by this value.
	 */
	private int status = 1;// 声音下载状态

	private PlayItemEntry playItem = new PlayItemEntry();

	/**
	 * An argument that is not a DownloadItem throws ClassCastException; a null argument yields 0
	 * through compareByOrderNum.
	 */
	@Override
	public int compareTo(Object another) {
		return compareByOrderNum((DownloadItem) another);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean isChecked) {
		checked = isChecked;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadStatus() {
		return status;
	}

	public void setDownloadStatus(int downloadstatus) {
		this.status = downloadstatus;
	}

	public PlayItemEntry getPlayItem() {
		return playItem;
	}

	/**
	 * Marks the new entry offline as it is attached, so every entry stored here reads as offline;
	 * a null argument throws NullPointerException.
	 */
	public void setPlayItem(PlayItemEntry playItemEntry) {
		this.playItem = playItemEntry;
		playItem.setOffline(true);
	}

	/**
	 * TextUtils.isEmpty treats null and "" alike. So the getters below return "" whenever the
	 * entry is missing or lacks an audio ID or play URL, even for the album ID and picture URL.
	 */
	public boolean isPlayItemInvalid() {
		return playItem == null || TextUtils.isEmpty(playItem.getAudioId()) || TextUtils.isEmpty(playItem.getPlayUrl());
	}

	public String getAudioId() {
		if (isPlayItemInvalid()) {
			return "";
		} else {
			return playItem.getAudioId();
		}
	}

	public String getAlbumId() {
		if (isPlayItemInvalid()) {
			return "";
		} else {
			return playItem.getAlbumId();
		}
	}

	public String getPlayUrl() {
		if (isPlayItemInvalid()) {
			return "";
		} else {
			return playItem.getPlayUrl();
		}
	}

	public String getPicUrl() {
		if (isPlayItemInvalid()) {
			return "";
		} else {
			return playItem.getPicUrl();
		}
	}
	
	public boolean hasSpecialCategory() {
		return playItem==null?false:playItem.isSpecialCategory();
	}

	/**
	 * 将接口返回的AudioInfo类转换为 DownloadItem 对象；
	 *
	 * @param audioInfo
	 * @return
	 */
	public static DownloadItem fromAudioInfo(AudioInfo audioInfo) {

		// Stays null and is returned as null when audioInfo is null.
		DownloadItem item = null;
		if (audioInfo == null) {
		} else {
			PlayItemEntry playItem = PlayItemEntry.fromAudioInfo(audioInfo);
			item = new DownloadItem();
			playItem.setHeard(false);
			playItem.setOffline(true);
			// The picture URL is swapped for the large variant before the local image path is
			// built, so the offline image file name comes from the large URL; moving this line
			// below the path would name the file after the original URL.
			playItem.setPicUrl(playItem.getLargePicUrl());
			// 1: audio directory, 2: image directory
			String audioLocalPath = DownloadUtils.getDownloadDir(1) + DownloadUtils.getFileName(playItem.getPlayUrl());
			String imageLocalPath = DownloadUtils.getDownloadDir(2) + DownloadUtils.getFileName(playItem.getPicUrl());
			playItem.setOfflinePlayUrl(audioLocalPath);
			playItem.setOfflinePicUrl(imageLocalPath);
			item.setPlayItem(playItem);
		}
		return item;
	}
	
	/**
	 * 将 PlayItemEntry 对象转化为播放对象：PlayItem
	 * 
	 * @param audioInfo
	 * @return
	 */
	public static PlayItem toPlayItem(PlayItemEntry audioInfo) {
		// Long.parseLong throws NumberFormatException if the audio, album or category ID is null
		// or not a number, and a null entry throws NullPointerException; position is reset to 0
		// and the result is flagged offline.
		PlayItem playItem = new PlayItem();
		playItem.setAudioId(Long.parseLong(audioInfo.getAudioId()));
		playItem.setAudioName(audioInfo.getTitle());
		playItem.setPlayUrl(audioInfo.getPlayUrl());
		playItem.setOfflinePlayUrl(audioInfo.getOfflinePlayUrl());
		playItem.setDuration((int) audioInfo.getDuration());
		playItem.setAlbumId(Long.parseLong(audioInfo.getAlbumId()));
		playItem.setAlbumPic(audioInfo.getLargePicUrl());
		playItem.setAlbumName(audioInfo.getAlbumName());
		playItem.setOrderNum((long) audioInfo.getOrderNum());
		playItem.setShareUrl(audioInfo.getShareUrl());
		playItem.setCategoryId(Long.parseLong(audioInfo.getCategoryId()));
		playItem.setHost(audioInfo.getHost());
		// The like count is narrowed to int and passed on as the liked state.
		playItem.setLikedState((int) audioInfo.getLikeCount());
		playItem.setPosition(0);
		playItem.setOffline(true);
		return playItem;
	}

	@Override
	public String toString() {
		StringBuffer _sBB = new StringBuffer(PlayItemEntry.class.getSimpleName()).append("----------------------\n");
		_sBB.append("mAudioId: ").append(getAudioId()).append("\n");
		_sBB.append("mPlayUrl: ").append(getPlayUrl()).append("\n");
		_sBB.append("mDownloadedSize: ").append(getDownloadedSize()).append("\n");
		_sBB.append("mTotalSize: ").append(getTotalSize()).append("\n");
		_sBB.append("mDownloadStatus: ").append(getDownloadStatus()).append("\n");
		_sBB.append("mIsChecked: ").append(isChecked()).append("\n");
		return _sBB.toString();
	}

	/**
	 * 按 orderNum 进行比较。
	 * 
	 * @param another
	 * @return
	 */
	public int compareByOrderNum(DownloadItem another) {

		// Items whose entries are missing compare as equal. Example: orderNum 3 against 5 gives
		// -1, and 5 against 5 gives 0.
		int result = 0;
		if (playItem != null && another != null && another.getPlayItem() != null) {
			if (playItem.getOrderNum() < another.getPlayItem().getOrderNum()) {
				result = -1;
			} else if (playItem.getOrderNum() == another.getPlayItem().getOrderNum()) {
				result = 0;
			} else {
				result = 1;
			}
		}

		return result;
	}
}
