/*
 * Plain holder of one programme's fields as decoded from a server answer, with no logic of its
 * own. PlayItem.fromAudioInfo and PlayItem.toAudioInfo convert between it and the player's item.
 */
package com.beltevel.myradio.pelvolio.dao.model;

/**
 * One programme (audio) as the server sends it: ids, names, cover, play URLs, length and like state.
 */
public class AudioInfo {
	private long audioId;
	private String audioName;
	private long albumId;
	private String albumName;
	private String albumPic;
	private String clockId;
	private long categoryId;
	/**
	 * PlayItem.fromAudioInfo copies this URL into the item the player streams. mp3PlayUrl,
	 * clockId, fileSize and updateTime are not carried into a PlayItem.
	 */
	private String playUrl;
	private String mp3PlayUrl;
	/**
	 * An int here, widened to long in PlayItem and cast back to int by toAudioInfo.
	 */
	private int orderNum;
	/**
	 * Kept as a long here but narrowed to int in PlayItem, where 1 means the user liked the audio.
	 */
	private long isLiked;
	/**
	 * Narrowed to int when copied into a PlayItem, so only values within the int range survive the
	 * round trip.
	 */
	private long duration;
	/**
	 * A single string, copied as it is into PlayItem's host.
	 */
	private String hosts;
	private String shareUrl;
	private long fileSize;
	private String updateTime;

	public long getAudioId() {
		return audioId;
	}

	public void setAudioId(long audioId) {
		this.audioId = audioId;
	}

	public String getAudioName() {
		return audioName;
	}

	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getAlbumPic() {
		return albumPic;
	}

	public void setAlbumPic(String albumPic) {
		this.albumPic = albumPic;
	}

	public String getClockId() {
		return clockId;
	}

	public void setClockId(String clockId) {
		this.clockId = clockId;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}

	public String getMp3PlayUrl() {
		return mp3PlayUrl;
	}

	public void setMp3PlayUrl(String mp3PlayUrl) {
		this.mp3PlayUrl = mp3PlayUrl;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public long getIsLiked() {
		return isLiked;
	}

	public void setIsLiked(long isLiked) {
		this.isLiked = isLiked;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getHosts() {
		return hosts;
	}

	public void setHosts(String hosts) {
		this.hosts = hosts;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
