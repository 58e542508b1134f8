/*
 * Describes one share target as an enum type, a title string and an icon resource id, and builds
 * the default list of targets. getDefaultShareEntryList walks ShareType in declaration order and
 * pairs each index with the same position in the string and drawable id arrays. The enum and both
 * arrays must therefore keep the same order and length.
 */
package com.beltevel.myradio.pelvolio.dao.model;

import android.content.Context;

import com.beltevel.myradio.auto.R;

import java.util.ArrayList;
import java.util.List;

public class ShareEntry {

	public static enum ShareType {
		TYPE_SINA_WEIBO, TYPE_WECHAT, TYPE_WECHAT_FRIENDS, TYPE_QQ_FRIEND, TYPE_QZONE,
	}

	/**
	 * Index-aligned with ShareType: entry i is the title resource for ShareType.values()[i].
	 */
	private static int[] shareStringIds = {
			R.string.share_weibo,
			R.string.share_wechat,
			R.string.share_wechat_friends,
			R.string.share_qq_friend,
			R.string.share_qzone
	};

	private static int[] shareDrawableIds = {
			R.drawable.btn_share_sina_weibo,
			R.drawable.btn_share_wechat,
			R.drawable.btn_share_wechat_friends,
			R.drawable.btn_share_qq_friend,
			R.drawable.btn_share_qzone,
	};

	private ShareType mShareType;
	private int mIcon;
	private String mTitle;

	public ShareType getShareType() {
		return mShareType;
	}

	public void setShareType(ShareType type) {
		mShareType = type;
	}

	public int getIcon() {
		return mIcon;
	}

	public void setIcon(int icon) {
		mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public ShareEntry(ShareType type, String title, int icon) {
		this.mShareType = type;
		this.mTitle = title;
		this.mIcon = icon;
	}

	public static List<ShareEntry> getDefaultShareEntryList(Context context) {

		List<ShareEntry> shareEntryList = new ArrayList<ShareEntry>();

		// For example, i = 2 yields TYPE_WECHAT_FRIENDS with the share_wechat_friends title and
		// the btn_share_wechat_friends icon.
		for (int i = 0; i < ShareType.values().length; i++) {
			addShareEntry(shareEntryList, ShareType.values()[i], context.getString(getShareStringId(i)),
					getShareDrawableId(i));
		}

		return shareEntryList;
	}

	/**
	 * An out-of-range index returns 0 instead of throwing. context.getString(0) then throws
	 * Resources.NotFoundException, so a new enum constant needs matching array entries.
	 */
	private static int getShareStringId(int index) {
		return index >= 0 && index < shareStringIds.length ? shareStringIds[index] : 0;
	}

	/**
	 * Same guard as above; a missing drawable yields icon id 0.
	 */
	private static int getShareDrawableId(int index) {
		return index >= 0 && index < shareDrawableIds.length ? shareDrawableIds[index] : 0;
	}

	/**
	 * Add share entry
	 *
	 * @param shareEntryList Input, share entry list
	 * @param type           Input, share type
	 * @param title          Input, share name
	 * @param resId          Input, drawable resource id
	 */
	private static void addShareEntry(List<ShareEntry> shareEntryList, ShareType type, String title, int resId) {
		ShareEntry surveyEntry = new ShareEntry(type, title, resId);
		shareEntryList.add(surveyEntry);
	}
}
