/*
 * Contract for one share target: ShareAPI builds an implementation for each request and calls one
 * method on it. shareMusic reports nothing, and the other two methods return a ShareResult.
 */
package com.beltevel.myradio.pelvolio.util.share;

import android.graphics.Bitmap;

interface ShareChannel {
	public void shareMusic(String musicUrl,String webUrl,String imagePath,Bitmap thumbImage, String title, String desc);
	public ShareAPI.ShareResult shareMusicWithResult(String musicUrl, String webUrl, String imageUrl, String title, String description);
	public ShareAPI.ShareResult shareImage(String imageUri, String title, String description);
}
