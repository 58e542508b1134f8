/*
 * Shares to Weibo in two ways. Images go through the Weibo SDK as a multi-message, but only after
 * checking that the app is installed and that registration succeeds. Music shares skip the SDK and
 * open ShareWeiboActivity, passing only the title and the image. The SDK handle is created once
 * for each channel.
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

class WeiboShareChannel implements ShareChannel {
	private Context context;
	private IWeiboShareAPI api = null;

	public WeiboShareChannel(Context context) {
		this.context = context;
		this.api = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
	}

	private ShareResult checkAvailability() {
		ShareResult result=ShareResult.SUCCESS;
		// Registration is tried only when the app is installed, and the first check that fails
		// decides the result.
		if (!api.isWeiboAppInstalled()) {
			result=ShareResult.ERR_NOT_INSTALLED;
		} else if (!api.registerApp()) {
			result=ShareResult.ERR_NOT_SUPPORTED;
		}
		return result;
	}

	@Override
	public ShareResult shareImage(String imageUri, String title, String description) {
		ShareResult result=checkAvailability();
		if (result == ShareResult.SUCCESS) {
			ImageObject imageObject=new ImageObject();
			imageObject.imagePath=imageUri;
			imageObject.title=title;
			imageObject.description=description;

			TextObject textObject=new TextObject();
			// The title is also used as the post text.
			textObject.text=title;
			
			WeiboMultiMessage multiMessage=new WeiboMultiMessage();
			multiMessage.imageObject=imageObject;
			multiMessage.textObject=textObject;
			
			SendMultiMessageToWeiboRequest request=new SendMultiMessageToWeiboRequest();
			request.multiMessage=multiMessage;
			// The current time in milliseconds serves as the transaction id.
			request.transaction=String.valueOf(System.currentTimeMillis());
			boolean ret = api.sendRequest(request);
			// A request that the SDK rejects is reported as ERR_INCORRECT_DATA.
			result = ret ? ShareResult.SUCCESS : ShareResult.ERR_INCORRECT_DATA;
		}
		return result;
	}

	@Override
	public ShareResult shareMusicWithResult(String musicUrl, String webUrl, String imageUrl, String title,
			String description) {
		Intent intent = new Intent(context, ShareWeiboActivity.class);
		intent.putExtra("default_text", title);
		intent.putExtra("imageUrl", imageUrl);
		context.startActivity(intent);
		// SUCCESS here means the activity was started, not that anything was posted.
		return ShareResult.SUCCESS;
	}

	@Override
	public void shareMusic(String musicUrl, String webUrl, String imagePath, Bitmap thumbImage, String title, String desc) {
		Intent intent = new Intent(context, ShareWeiboActivity.class);
		intent.putExtra("default_text", title);
		intent.putExtra("imageUrl", imagePath);
		context.startActivity(intent);
	}
}
