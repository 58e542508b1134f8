/*
 * Shares to Weibo through the Weibo SDK. shareImage first checks that the app is installed and
 * registers, then sends a multi-message holding the image and the title as text. shareMusic and
 * share skip that check and open ShareWeiboActivity, passing the title as default text and an
 * image location.
 */
package com.beltevel.myradio.pelvolio.util.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.beltevel.myradio.pelvolio.home.ShareWeiboActivity;
import com.beltevel.myradio.pelvolio.util.share.ShareAPI.ShareResult;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

class SinaShareInternal implements IShareInterface {

	private Context mContext;

	private IWeiboShareAPI mShareAPI = null;

	public SinaShareInternal(Context context) {
		mContext = context;
		mShareAPI = WeiboShareSDK.createWeiboAPI(context, "YOUR_SINA_APP_KEY");
	}

	/**
	 * The installed check runs before registration; a failed registerApp is reported as
	 * ERR_NOT_SUPPORTED.
	 */
	private ShareResult checkApplicationIntegrity() {
		if (!mShareAPI.isWeiboAppInstalled()) {
			return ShareResult.ERR_NOT_INSTALLED;
		}
		if (!mShareAPI.registerApp()) {
			return ShareResult.ERR_NOT_SUPPORTED;

		}
		return ShareResult.SUCCESS;
	}

	@Override
	public ShareResult shareImage(String filePath, String title,
			String detail) {
		ShareResult checkResult = checkApplicationIntegrity();
		if (checkResult == ShareResult.SUCCESS) {
			ImageObject imageObject = new ImageObject();
			imageObject.imagePath = filePath;
			imageObject.title = title;
			imageObject.description = detail;
			
			TextObject textObject = new TextObject();
			textObject.text = title;

			WeiboMultiMessage multiMessage = new WeiboMultiMessage();
			multiMessage.imageObject = imageObject;
			multiMessage.textObject = textObject;

			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
			request.multiMessage = multiMessage;
			// The current time in milliseconds, as a string, labels this request.
			request.transaction = String.valueOf(System.currentTimeMillis());
			boolean ret = mShareAPI.sendRequest(request);
			// A false return from sendRequest becomes ERR_INCORRECT_DATA; any earlier check
			// failure is returned unchanged.
			checkResult = ret ? ShareResult.SUCCESS : ShareResult.ERR_INCORRECT_DATA;
		}
		return checkResult;
	}

	@Override
	public boolean isApplicationAvailable() {
		return checkApplicationIntegrity() == ShareResult.SUCCESS;
	}

	/**
	 * Only title and imageUrl reach the activity; filePath, webUrl and detail are dropped, and
	 * SUCCESS is returned without checking the app.
	 */
	@Override
	public ShareResult shareMusic(String filePath, String webUrl, String imageUrl, String title,
			String detail) {
		Intent intent = new Intent(mContext, ShareWeiboActivity.class);
		intent.putExtra("default_text", title);
		intent.putExtra("imageUrl", imageUrl);
		mContext.startActivity(intent);
		return ShareResult.SUCCESS;
	}

	@Override
	public void share(String musicUrl, String webUrl, String imagePath, Bitmap thumbImage, String title, String desc) {
		// As in shareMusic, only title and imagePath are forwarded; the music URL, web URL,
		// thumbnail and description are not.
		Intent intent = new Intent(mContext, ShareWeiboActivity.class);
		intent.putExtra("default_text", title);
		intent.putExtra("imageUrl", imagePath);
		mContext.startActivity(intent);
	}

}
