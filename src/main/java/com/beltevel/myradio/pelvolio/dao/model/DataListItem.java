/*
 * Mutable bean for one data list entry: numeric ids and counters, plus name, type, picture,
 * category and description strings. It also holds follow and online flags stored as longs, and
 * lists of Host and AudioListItem. Most fields start at Java defaults (0 or null), but both lists
 * start as empty ArrayLists, so a caller can iterate them before any setter runs. Getters and
 * setters pass values straight through, with no checks or copies.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * DataList item
 */
public class DataListItem {

	/**
	 * These are typed long, like isFollowed, so they compare with getIsFollowed() without a cast.
	 * Nothing here forces the field to hold only these two values.
	 */
	public static final long FOLLOWED = 1;
	public static final long UNFOLLOWED = 0;

	/**
	 * A long pair of 1 and 0, matching the type of the long isOnline field.
	 */
	public static final long IS_ONLINE_TRUE = 1;
	public static final long IS_ONLINE_FALSE = 0;

	private long rid;
	private String rname;
	private String rtype;
	private String pic;
	private String updateStatus;
	private long newNum;
	private String newTitle;

	private long categoryId;
	private String categoryName;
	private String newDesc;

	/**
	 * Defaults to 0, the same value as IS_ONLINE_FALSE, until a setter changes it.
	 */
	private long isOnline;

	private String clockId;
	/**
	 * Defaults to 0, the same value as UNFOLLOWED.
	 */
	private long isFollowed;
	private String color;
	/**
	 * Non-null empty list at construction. setHost replaces the reference, so passing null makes
	 * getHost return null.
	 */
	private List<Host> host = new ArrayList<Host>();
	private List<AudioListItem> audioList = new ArrayList<AudioListItem>();
	/**
	 * A long field, but setCountNum accepts only an int, which widens on assignment.
	 */
	private long countNum;
	private long followedNum;

	private String radioDesc;
	private String webUrl;

	private String tag;

	private long updateNum;

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}

	public String getRtype() {
		return rtype;
	}

	public void setRtype(String rtype) {
		this.rtype = rtype;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}

	public long getNewNum() {
		return newNum;
	}

	public void setNewNum(long newNum) {
		this.newNum = newNum;
	}

	public String getNewTitle() {
		return newTitle;
	}

	public void setNewTitle(String newTitle) {
		this.newTitle = newTitle;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getNewDesc() {
		return newDesc;
	}

	public void setNewDesc(String newDesc) {
		this.newDesc = newDesc;
	}

	public String getClockId() {
		return clockId;
	}

	public void setClockId(String clockId) {
		this.clockId = clockId;
	}

	public long getIsFollowed() {
		return isFollowed;
	}

	public void setIsFollowed(long isFollowed) {
		this.isFollowed = isFollowed;
	}

	public List<Host> getHost() {
		return host;
	}

	public void setHost(List<Host> host) {
		this.host = host;
	}

	public List<AudioListItem> getAudioList() {
		return audioList;
	}

	public void setAudioList(List<AudioListItem> audioList) {
		this.audioList = audioList;
	}

	public long getCountNum() {
		return countNum;
	}

	/**
	 * The int argument widens to long, so setCountNum(-1) stores -1L; no range check is made.
	 */
	public void setCountNum(int countNum) {
		this.countNum = countNum;
	}

	public long getFollowedNum() {
		return followedNum;
	}

	public void setFollowedNum(long followedNum) {
		this.followedNum = followedNum;
	}

	public String getRadioDesc() {
		return radioDesc;
	}

	public void setRadioDesc(String radioDesc) {
		this.radioDesc = radioDesc;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public long getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(long isOnline) {
		this.isOnline = isOnline;
	}

	public void setUpdateNum(long updateNum) {
		this.updateNum = updateNum;
	}

	public long getUpdateNum() {
		return updateNum;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes and lists print through their elements'
		// toString, so a null rname appears as rname='null'.
		return "DataListItem{" + "rid=" + rid + ", rname='" + rname + '\'' + ", rtype='" + rtype + '\'' + ", pic='" + pic + '\'' + ", updateStatus='" + updateStatus + '\''
				+ ", newNum=" + newNum + ", newTitle='" + newTitle + '\'' + ", categoryId=" + categoryId + ", categoryName='" + categoryName + '\'' + ", newDesc='" + newDesc + '\''
				+ ", isOnline=" + isOnline + ", clockId='" + clockId + '\'' + ", isFollowed=" + isFollowed + ", color='" + color + '\'' + ", host=" + host + ", audioList="
				+ audioList + ", countNum=" + countNum + ", followedNum=" + followedNum + ", radioDesc='" + radioDesc + '\'' + ", webUrl='" + webUrl + '\'' + ", tag='" + tag + '\''
				+ '}';
	}
}
