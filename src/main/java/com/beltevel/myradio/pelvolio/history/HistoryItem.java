/*
 * Plain mutable record of one played audio that mirrors one play_history row. HistoryDbManager
 * fills it from a PlayItem when recording a play and from cursor rows when reading history.
 */
package com.beltevel.myradio.pelvolio.history;

/**
 * 播放历史 item
 */
public class HistoryItem {
	/**
	 * recordPlay always writes "0" here.
	 */
	private String type ;
	/**
	 * Filled from the PlayItem's album id, and radioTitle below from its album name.
	 */
	private String radioId;
	private String radioTitle;
	//专辑封面
	private String picUrl ;
	/**
	 * Key that HistoryDbManager matches on to choose between insert and update.
	 */
	private String audioId;
	private String audioTitle;
	//播放地址
    private String playUrl;
    //离线模式播放地址
    private String offlinePlayUrl;
    //播放进度
    private long playedTime;
    //音频总时长
    private long duration;
    //是否是离线音频
    private boolean isOffline;
    //音频在本地（离线列表中的序号）
    private long orderNum;
    //播放时间
    private long timestamp;
    //分享页地址
    private String shareUrl ;

	public void setType(String type) {
		this.type = type ;
	}
	
	public String getType() {
		return type;
	}

	public void setRadioId(String radioId) {
		this.radioId = radioId;
	}
	
	public String getRadioId() {
		return radioId;
	}
	
	public void setRadioTitle(String radioTitle) {
		this.radioTitle = radioTitle;
	}
	public String getRadioTitle() {
		return radioTitle;
	}
	
	public void setAudioTitle(String audioTitle) {
		this.audioTitle = audioTitle;
	}

	public String getAudioTitle() {
		return audioTitle;
	}
	
	public void setAudioId(String audioId) {
		this.audioId = audioId;
	}
	
	public String getAudioId() {
		return audioId;
	}

	public void setPlayUrl(String playUrl) {
		this.playUrl = playUrl;
	}
	
	public String getPlayUrl() {
		return playUrl;
	}

	/**
	 * Receives the PlayItem's position when a play is recorded and is stored in the playedTime
	 * column.
	 */
	public void setPlayedTime(long playTime) {
		this.playedTime = playTime;
	}
	
	public long getPlayedTime() {
		return playedTime;
	}
	
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public long getDuration() {
		return duration;
	}

	public boolean isOffline() {
		return isOffline;
	}
	
	/**
	 * Persisted as 1 or 0; on reading, only 1 becomes true.
	 */
	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}
	/**
	 * recordPlay passes System.currentTimeMillis, so the value is in milliseconds and orders the
	 * recent list.
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}
	
	/**
	 * Copied from the PlayItem and kept in the orderNum column.
	 */
	public void setOrderNum(long orderNum) {
		this.orderNum = orderNum ;
	}

	public long getOrderNum() {
		return orderNum;
	}

    public void setOfflinePlayUrl(String offlinePlayUrl) {
        this.offlinePlayUrl = offlinePlayUrl;
    }

    public String getOfflinePlayUrl() {
        return offlinePlayUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
