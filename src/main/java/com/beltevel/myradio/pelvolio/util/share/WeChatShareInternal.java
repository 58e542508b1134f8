/*
 * Builds WeChat media messages and sends them through IWXAPI to either a chat session or the
 * timeline. checkApplicationIntegrity gates every send: it rejects targets other than the two
 * WeChat ones and checks installation, registration and API support. shareMusic and shareImage
 * send one fixed media type and return the outcome. share() instead shows a toast on failure and
 * picks the media type from whichever inputs are present.
 */
package com.beltevel.myradio.pelvolio.util.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.share.ShareAPI.ShareResult;
import com.beltevel.myradio.pelvolio.util.share.ShareAPI.ShareTarget;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

class WeChatShareInternal implements IShareInterface {

	private IWXAPI mWxApi;
	private ShareTarget mTarget;
	private Context mContext;

	public WeChatShareInternal(Context context, ShareTarget target) {
		mTarget = target;
		mContext = context;
		mWxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
	}

	@Override
	public ShareResult shareMusic(String musicUrl, String webUrl, String imageUrl, String title,
			String detail) {
		ShareResult checkResult = checkApplicationIntegrity();
		if (checkResult == ShareResult.SUCCESS) {
			WXMusicObject musicObject = new WXMusicObject();
			// musicDataUrl gets the audio stream URL and musicUrl the web playback page.
			musicObject.musicDataUrl = musicUrl;
			musicObject.musicUrl = webUrl;

			WXMediaMessage msg = new WXMediaMessage(musicObject);
			msg.title = title;
			msg.description = detail;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			// Any target other than WECHAT_SESSION posts to the timeline; only the two WeChat
			// targets get past the check.
			req.scene =
					mTarget == ShareTarget.WECHAT_SESSION ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
			boolean ret = mWxApi.sendReq(req);
			checkResult = ret ? ShareResult.SUCCESS : ShareResult.ERR_INCORRECT_DATA;
		}
		return checkResult;
	}

	@Override
	public ShareResult shareImage(String filePath, String title, String detail) {
		ShareResult checkResult = checkApplicationIntegrity();
		if (checkResult == ShareResult.SUCCESS) {
			WXImageObject imageObject = new WXImageObject();
			// An http or https prefix makes it a remote image URL, anything else a local file
			// path; a null filePath throws here.
			if (filePath.startsWith("http://") || filePath.startsWith("https://")) {
				imageObject.imageUrl = filePath;
			} else {
				imageObject.imagePath = filePath;
			}

			WXMediaMessage msg = new WXMediaMessage(imageObject);
			msg.title = title;
			msg.description = detail;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("image");
			req.message = msg;
			req.scene =
					mTarget == ShareTarget.WECHAT_SESSION ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
			boolean ret = mWxApi.sendReq(req);
			checkResult = ret ? ShareResult.SUCCESS : ShareResult.ERR_INCORRECT_DATA;
		}
		return checkResult;
	}

	/**
	 * Checks run in this order and the first failure decides the result: unsupported target, app
	 * missing, registration failing, timeline below the minimum API level, API unsupported in
	 * general.
	 */
	private ShareResult checkApplicationIntegrity() {
		if (mTarget != ShareTarget.WECHAT_SESSION && mTarget != ShareTarget.WECHAT_TIMELINE) {
			return ShareResult.ERR_NOT_SUPPORTED;
		}
		if (!mWxApi.isWXAppInstalled()) {
			return ShareResult.ERR_NOT_INSTALLED;
		}
		if (!mWxApi.registerApp("YOUR_WECHAT_APP_ID")) {
			return ShareResult.ERR_UNKNOWN;
		}
		// sharing to the timeline needs a minimum WeChat API level
		if (mTarget == ShareTarget.WECHAT_TIMELINE
				&& mWxApi.getWXAppSupportAPI() < 0x21020001) {
			return ShareResult.ERR_NOT_SUPPORTED;
		}
		if (!mWxApi.isWXAppSupportAPI()) {
			return ShareResult.ERR_NOT_SUPPORTED;
		}
		return ShareResult.SUCCESS;
	}

	private String buildTransaction(String type) {
		// Appends the current milliseconds to the type, e.g. "music" followed by the digits; null
		// yields the digits alone, and share() passes "" with the same effect.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	@Override
	public boolean isApplicationAvailable() {
		return checkApplicationIntegrity() == ShareResult.SUCCESS;
	}

	@Override
	public void share(String musicUrl, String webUrl, String imagePath, Bitmap thumbImage, String title, String desc) {
		ShareResult checkResult = checkApplicationIntegrity();
		
		// Each failure shows a toast and then falls through to the later checks, which no longer
		// match; a null context returns early. ERR_UNKNOWN gets no toast at all.
		if(checkResult == ShareResult.ERR_NOT_INSTALLED) {
			if(mContext == null) {
				return;
			}
			ToastUtil.showToast(mContext, R.string.wechat_not_installed, Toast.LENGTH_SHORT);
		}

		if(checkResult == ShareResult.ERR_NOT_SUPPORTED) {
			if(mContext == null) {
				return;
			}
			ToastUtil.showToast(mContext, R.string.wechat_version_is_too_old, Toast.LENGTH_SHORT);
		}

		if(checkResult == ShareResult.SUCCESS){
			WXMediaMessage.IMediaObject mediaObject = null;
			// Priority: a non-empty music URL makes a music object; otherwise a web URL makes a
			// webpage object, then an image path makes an image object, and with none of them an
			// empty text object is sent.
			if(musicUrl == null || TextUtils.isEmpty(musicUrl)) {
				if(webUrl != null && !TextUtils.isEmpty(webUrl)) {
					WXWebpageObject webObject = new WXWebpageObject();
					webObject.webpageUrl = webUrl;
					mediaObject = webObject; 
				} else if(imagePath != null && !TextUtils.isEmpty(imagePath))  {
					WXImageObject imageObject = new WXImageObject();
					// The prefix test here is "http:" or "https:" without slashes, looser than the
					// one in shareImage.
					if(imagePath.startsWith("http:") || imagePath.startsWith("https:")) {
						imageObject.imageUrl = imagePath;
					} else {
						imageObject.imagePath = imagePath;
					}
					mediaObject = imageObject; 
				} else {
					mediaObject = new WXTextObject();
				}
			} else {
				WXMusicObject musicObject = new WXMusicObject();
				musicObject.musicUrl = webUrl;
				musicObject.musicDataUrl = musicUrl;
				mediaObject = musicObject; 
			}
			WXMediaMessage msg = new WXMediaMessage(mediaObject);
			// The timeline receives title and description joined by a newline in the title; a
			// session receives the title alone, and both also get the description.
			if (mTarget == ShareTarget.WECHAT_TIMELINE) {
				msg.title = title + "\n" + desc;
			} else {
				msg.title = title;
			}
			msg.description = desc;
			msg.setThumbImage(thumbImage);
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("");
			req.message = msg;
			req.scene =
					mTarget == ShareTarget.WECHAT_SESSION ? SendMessageToWX.Req.WXSceneSession
							: SendMessageToWX.Req.WXSceneTimeline;
			// The send result is ignored, so a rejected request produces no toast.
			mWxApi.sendReq(req);
		}
	}

}
