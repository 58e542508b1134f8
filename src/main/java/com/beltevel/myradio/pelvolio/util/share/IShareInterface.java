package com.beltevel.myradio.pelvolio.util.share;

import android.graphics.Bitmap;

interface IShareInterface {

	boolean isApplicationAvailable();

	ShareAPI.ShareResult shareImage(String imagePath, String title, String description);

	/**
	 * @param musicUrl
	 *            音乐文件url地址
	 * @param webUrl
	 *            音乐web播放url地址
	 * @param imageUrl
	 *            图片地址，可为null
	 */
	ShareAPI.ShareResult shareMusic(String musicUrl, String webUrl, String imageUrl, String title,
                           String description);

	/**
	 * 分享
	 * 
	 * @param musicUrl
	 *            音乐文件url地址
	 * @param webUrl
	 *            音乐web播放url地址
	 */
	void share(String musicUrl, String webUrl, String imagePath, Bitmap thumbImage, String title, String desc);
}
