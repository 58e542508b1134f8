/*
 * Plain data holder for one audio track: identifiers kept as strings, album and title text, online
 * and offline URLs, order in the album, rating flags and playback position. fromAudioInfo fills it
 * from a network AudioInfo, with fixed defaults for the user-state fields. copyItem and clone
 * return field-by-field copies. DownloadItem wraps one of these and reads it for validity checks,
 * sorting and store keys.
 */
package com.beltevel.myradio.pelvolio.download.model;

import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.util.UrlUtil;

/**
 * PlayItem实体类
 */
public class PlayItemEntry implements Cloneable {

	/**
	 * DownloadItemStore.putAll uses this as the map key and skips entries where it is null or
	 * empty.
	 */
	private String audioId; // 声音ID
	private String albumId; // 专辑ID
	private String albumName; // 专辑名称、栏目名

	private String title; // 声音标题
	private String playUrl; // 音频下载地址
	/**
	 * Holds whichever picture URL was last set; DownloadItem.fromAudioInfo overwrites it with the
	 * large variant.
	 */
	private String picUrl; // 音频图片地址

	/**
	 * DownloadItem.compareByOrderNum orders items by this value.
	 */
	private int orderNum; // 声音在专辑中顺序号

	private boolean isHearted; // 是否已红心标记
	private boolean isHated; // 是否已黑心标记
	/**
	 * Filled from AudioInfo.getIsLiked through the constructor's isLike parameter and read back by
	 * getLikeCount; no setter exists.
	 */
	private long likeCount; // 点赞数
	private long duration; // 声音时长
	private String categoryId; // 声音所属类型ID

	private boolean isAllowedHeart; // 是否允许红心
	private boolean isAllowedHate; // 是否允许黑心
	private String clockId; // 闹钟ID
	private boolean isHeard; // 是否已听
	private long intercutTime; // 插播时播放位置
	private String host; // 主播名称
	/**
	 * Both DownloadItem.setPlayItem and DownloadItem.fromAudioInfo set this to true, though
	 * fromAudioInfo here starts it as false.
	 */
	private boolean isOffline;// 离线处理
	private String offlinePicUrl;//  离线专辑图
	private String offlinePlayUrl;//  离线声音url
	/**
	 * Reset to 0 by fromAudioInfo; DownloadItem.toPlayItem passes 0 to the player rather than this
	 * value.
	 */
	private long position;// 播放位置
	private String shareUrl;//分享url

	public String getOfflinePlayUrl() {
		return offlinePlayUrl;
	}

	public void setOfflinePlayUrl(String offlinePlayUrl) {
		this.offlinePlayUrl = offlinePlayUrl;
	}

	public String getOfflinePicUrl() {
		return offlinePicUrl;
	}

	public void setOfflinePicUrl(String offlinePicUrl) {
		this.offlinePicUrl = offlinePicUrl;
	}

	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	public long getPosition() {
		return position;
	}

	public void setPosition(long position) {
		this.position = position;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public long getIntercutTime() {
		return intercutTime;
	}

	public void setIntercutTime(long intercutTime) {
		this.intercutTime = intercutTime;
	}

	public String getAudioId() {
		return audioId;
	}

	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	/**
	 * Delegates to UrlUtil.replaceUrlSuffix with the suffix "/550_550" and the current picUrl; how
	 * the suffix is applied, and what a null picUrl yields, is decided there.
	 */
	public String getLargePicUrl() {
		return UrlUtil.replaceUrlSuffix("/550_550", picUrl);
	}

	/**
	 * Same as getLargePicUrl, but with the suffix "/100_100".
	 */
	public String getSmallPicUrl() {
		return UrlUtil.replaceUrlSuffix("/100_100", picUrl);
	}

	public void setPicUrl(String picOrDestinationUrl) {
		this.picUrl = picOrDestinationUrl;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public long getLikeCount(){
		return this.likeCount;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public boolean isHearted() {
		return isHearted;
	}

	public void setHearted(boolean isHearted) {
		this.isHearted = isHearted;
	}

	public boolean isHated() {
		return isHated;
	}

	public void setHated(boolean isHated) {
		this.isHated = isHated;
	}

	public boolean isAllowedHeart() {
		return isAllowedHeart;
	}

	public void setAllowedHeart(boolean isAllowedHeart) {
		this.isAllowedHeart = isAllowedHeart;
	}

	public boolean isAllowedHate() {
		return isAllowedHate;
	}

	public void setAllowedHate(boolean isAllowedHate) {
		this.isAllowedHate = isAllowedHate;
	}

	public String getClockId() {
		return clockId;
	}

	public void setClockId(String clockId) {
		this.clockId = clockId;
	}

	public boolean isHeard() {
		return isHeard;
	}

	public void setHeard(boolean isHeard) {
		this.isHeard = isHeard;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}


	public PlayItemEntry() {

	}

	/**
	 * Assigns each field from the argument in the same position, so callers must match this order
	 * exactly; isLike is stored as likeCount.
	 */
	public PlayItemEntry(String audioId,
						 String albumId,
						 String albumName,
						 String title,
						 String playUrl,
						 String picUrl,
						 int orderNum,
						 boolean isHearted,
						 boolean isHated,
						 long isLike,
						 long duration,
						 String categoryId,
						 boolean isAllowedHeart,
						 boolean isAllowedHate,
						 String clockId,
						 boolean isHeard,
						 long intercutTime,
						 String host,
						 String offlinePicUrl,
						 String offlinePlayUrl,
						 long position,
						 boolean isOffline,
						 long orderId,
						 String shareUrl
						 ) {

		this.audioId = audioId;
		this.albumId = albumId;
		this.albumName = albumName;
		this.title = title;
		this.playUrl = playUrl;
		this.picUrl = picUrl;
		this.orderNum = orderNum;
		this.isHearted = isHearted;
		this.isHated = isHated;
		this.likeCount = isLike;
		this.duration = duration;
		this.categoryId = categoryId;
		this.isAllowedHeart = isAllowedHeart;
		this.isAllowedHate = isAllowedHate;
		this.clockId = clockId;
		this.isHeard = isHeard;
		this.intercutTime = intercutTime;

		this.host = host;
		this.offlinePicUrl = offlinePicUrl;
		this.offlinePlayUrl = offlinePlayUrl;
		this.position = position;
		this.isOffline = isOffline;
		this.shareUrl=shareUrl;
	}

	/**
	 * Calling equals on the literal means a null categoryId gives false rather than throwing.
	 */
	public boolean isSpecialCategory(){
		return "129".equals(categoryId);
	}

	/**
	 * A null audioInfo throws NullPointerException. IDs and the category become strings by
	 * concatenation, so a null value becomes "null". orderNum goes through a string into
	 * Integer.parseInt, which throws NumberFormatException if the text is not a valid int. Rating
	 * and heard flags start false and heart and hate are allowed. Offline URLs are "", position
	 * and intercut time are 0, and the entry starts online.
	 */
	public static PlayItemEntry fromAudioInfo(AudioInfo audioInfo) {

		PlayItemEntry item = new PlayItemEntry(audioInfo.getAudioId() + "",
				"" + audioInfo.getAlbumId(), audioInfo.getAlbumName(), audioInfo.getAudioName(),
				audioInfo.getPlayUrl(), audioInfo.getAlbumPic(), Integer.parseInt(audioInfo.getOrderNum() + ""), false,
				false, audioInfo.getIsLiked(),  audioInfo.getDuration(), audioInfo.getCategoryId()+"",true, true,
				audioInfo.getClockId(), false, 0,
				audioInfo.getHosts(),"","",0,false,0,audioInfo.getShareUrl());
		return item;
	}

	@Override
	public String toString() {
		// Debug dump of every field except likeCount, one name and value pair per line.
		StringBuffer _sBB = new StringBuffer(PlayItemEntry.class.getSimpleName()).append("----------------------\n");
		_sBB.append("mAudioId: ").append(audioId).append("\n");
		_sBB.append("mAlbumId: ").append(albumId).append("\n");
		_sBB.append("mAlbumName: ").append(albumName).append("\n");
		_sBB.append("mTitle: ").append(title).append("\n");
		_sBB.append("mIsHeard: ").append(isHeard).append("\n");
		_sBB.append("mIsoffline: ").append(isOffline).append("\n");
		_sBB.append("mPlayUrl: ").append(playUrl).append("\n");
		_sBB.append("mOfflinePlayUrl: ").append(offlinePlayUrl).append("\n");
		_sBB.append("mPicUrl: ").append(picUrl).append("\n");
		_sBB.append("mOfflinePicUrl: ").append(offlinePicUrl).append("\n");
		_sBB.append("mOrderNum: ").append(orderNum).append("\n");
		_sBB.append("mIsHearted: ").append(isHearted).append("\n");
		_sBB.append("mIsHated: ").append(isHated).append("\n");
		_sBB.append("mPosition: ").append(position).append("\n");
		_sBB.append("mDuration: ").append(duration).append("\n");
		_sBB.append("mCategoryId: ").append(categoryId).append("\n");
		_sBB.append("mIsAllowedHeart: ").append(isAllowedHeart).append("\n");
		_sBB.append("mIsAllowedHate: ").append(isAllowedHate).append("\n");
		_sBB.append("mClockId: ").append(clockId).append("\n");
		_sBB.append("mIntercutTime: ").append(intercutTime).append("\n");
		_sBB.append("mHost: ").append(host).append("\n");
		_sBB.append("mShareUrl: ").append(shareUrl).append("\n");
		return _sBB.toString();

	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Delegates to copyItem, so it does not throw CloneNotSupportedException.
		return this.copyItem();
	}

	public PlayItemEntry copyItem() {

		PlayItemEntry item = null;
		try {
			// The class implements Cloneable, so Object.clone succeeds here and returns a shallow
			// copy; since every field is a primitive or an immutable String, the copy shares no
			// mutable state with the original.
			item = (PlayItemEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return item;
	}
}
