/*
 * Mutable player-side state for one radio: id, name, picture, type string, clock id, the PlayItem
 * episode list, paging progress and four int mode fields. The mode fields default to the class's
 * constants, but their setters store any int without checking. A new instance starts on page 1
 * with an empty list and is not fully downloaded. It also starts with non-auto generation,
 * non-continuous play, positive order, the 'others' item type, online, and start index 0.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;

import java.util.ArrayList;
import java.util.List;

public class PlayerRadioListItem {

	/**
	 * Three item-type codes; the type field below defaults to PLAY_ITEM_TYPE_OTHERS (3).
	 */
	public static final int PLAY_ITEM_TYPE_ATTENTION = 1;
	public static final int PLAY_ITEM_TYPE_RECOMMEND = 2;
	public static final int PLAY_ITEM_TYPE_OTHERS = 3;

	/**
	 * PlaylistGenerated Mode
	 */
	public static final int PLAYLIST_GENERATED_MODE_AUTO = 1;
	public static final int PLAYLIST_GENERATED_MODE_NOT_AUTO = 2;

	/**
	 * Play Mode
	 */
	public static final int PLAY_MODE_CONTINUE = 1;
	public static final int PLAY_MODE_NOT_CONTINUE = 2;

	/**
	 * Order Mode
	 */
	public static final int ORDER_MODE_POSITIVE = 1;
	/**
	 * The two order values, 1 and -1, differ only in sign; mOrderMode starts at 1.
	 */
	public static final int ORDER_MODE_REVERSE = -1;

	private long mRadioId;
	private String mRadioName;
	private String mPicUrl;

	// Radio type, default -1
	private String mRadioType = "-1";

	/**
	 * 电台的单集列表
	 */
	private List<PlayItem> mPlayList = new ArrayList<PlayItem>();
	
	/**
	 * 电台对应的clockId
	 */
	private String mClockId = "";

	/**
	 * The page counter starts at 1, not 0, and changes only through setNextPageNum.
	 */
	private int mNextPageNum = 1;
	/**
	 * False at construction, so a new item reports its playlist as not fully downloaded.
	 */
	private boolean mIsAllPlaylistDownloaded;

	private int mPlaylistGeneratedMode = PLAYLIST_GENERATED_MODE_NOT_AUTO;
	private int mPlayMode = PLAY_MODE_NOT_CONTINUE;
	private int mOrderMode = ORDER_MODE_POSITIVE;
	private int mPlayItemType = PLAY_ITEM_TYPE_OTHERS;
	private boolean mIsOffline = false;
	private int mStartItemIndex = 0;

	public void setRadioId(long radioId) {
		mRadioId = radioId;
	}

	public long getRadioId() {
		return mRadioId;
	}

	public void setRadioName(String radioName) {
		mRadioName = radioName;
	}

	public String getRadioName() {
		return mRadioName;
	}

	public void setPicUrl(String picUrl) {
		mPicUrl = picUrl;
	}

	public String getPicUrl() {
		return mPicUrl;
	}

	public void setRadioType(String radioType) {
		mRadioType = radioType;
	}

	public String getRadioType() {
		return mRadioType;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show through getPlayList.
	 * Passing null replaces the initial empty list.
	 */
	public void setPlayList(List<PlayItem> playList) {
		mPlayList = playList;
	}

	public List<PlayItem> getPlayList() {
		return mPlayList;
	}

	public void setClockId(String clockId) {
		mClockId = clockId;
	}

	public String getClockId() {
		return mClockId;
	}

	public void setIsAllPlaylistDownloaded(boolean isAllPlaylistDownloaded) {
		mIsAllPlaylistDownloaded = isAllPlaylistDownloaded;
	}

	public boolean getIsAllPlaylistDownloaded() {
		return mIsAllPlaylistDownloaded;
	}

	public void setNextPageNum(int nextPageNum) {
		mNextPageNum = nextPageNum;
	}

	public int getNextPageNum() {
		return mNextPageNum;
	}

	public void setPlaylistGeneratedMode(int mode) {
		mPlaylistGeneratedMode = mode;
	}

	public int getPlaylistGeneratedMode() {
		return mPlaylistGeneratedMode;
	}

	public void setPlayMode(int mode) {
		mPlayMode = mode;
	}

	public int getPlayMode() {
		return mPlayMode;
	}

	public void setOrderMode(int mode) {
		mOrderMode = mode;
	}

	public int getOrderMode() {
		return mOrderMode;
	}

	public void setPlayItemType(int type) {
		mPlayItemType = type;
	}

	public int getPlayItemType() {
		return mPlayItemType;
	}

	public void setIsOffline(boolean isOffline) {
		mIsOffline = isOffline;
	}

	public boolean getIsOffline() {
		return mIsOffline;
	}

	/**
	 * No bounds check against the size of mPlayList; any int, including a negative one, is kept.
	 */
	public void setStartItemIndex(int index) {
		mStartItemIndex = index;
	}

	public int getStartItemIndex() {
		return mStartItemIndex;
	}

}
