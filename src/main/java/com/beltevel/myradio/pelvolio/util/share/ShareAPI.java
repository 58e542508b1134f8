/*
 * Single entry point for sharing music and images: it maps a ShareTarget to a fresh ShareChannel
 * for WeChat, Weibo or Tencent and forwards the call. Music URLs are first rewritten toward an mp3
 * form. Image paths starting with http or https are downloaded through ImageFileRequest and shared
 * from the local file. A single static pendingRequest holds the fetch, so a new image share
 * cancels any fetch still running, and results come back through ShareCallback.
 */
package com.beltevel.myradio.pelvolio.util.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.ImageFileRequest;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareAPI {
	private static final Logger logger = LoggerFactory.getLogger(ShareAPI.class);
	private static ImageFileRequest pendingRequest;
	public static enum ShareTarget {
		WEIBO,
		WECHAT_SESSION,
		WECHAT_TIMELINE,
		QQ,
		QZONE
	}
	public static enum ShareResult {
		SUCCESS,
		SUCCESS_ASYNC,
		//Share target is not installed
		ERR_NOT_INSTALLED,
		//Share target is installed but is not supported
		ERR_NOT_SUPPORTED,
		//The data for share is not correct
		ERR_INCORRECT_DATA,
		//Unknown error
		ERR_UNKNOWN,
	}
	private static String convertToMp3Url(String url){
		if(url==null){
			return null;
		}else if(url.endsWith("mp3")){
			return url;
		}else{
			String http="http://";
			url=url.replace(".opus", ".mp3");
			if(url.startsWith(http)){
				StringBuilder result=new StringBuilder();
				int index=url.indexOf("/", http.length());
				index=url.indexOf("/", index+1);
				int index1=url.indexOf("/", index+1);
				if(index1<0){
					return url;
				}
				result.append(url.subSequence(0,index+1));
				result.append("outmp3");
				result.append(url.subSequence(index1, url.length()));
				return result.toString();
			}else{
				return url;
			}
		}
	}
	/**
	 * No result is reported, and when no channel matches, nothing happens.
	 */
	public static void shareMusic(Activity context,ShareTarget target,String musicUrl,String webUrl,String imagePath,Bitmap thumbImage, String title, String desc){
		musicUrl=convertToMp3Url(musicUrl);
		ShareChannel shareInterface=createShareChannel(context,target);
		if(shareInterface!=null)
			shareInterface.shareMusic(musicUrl,webUrl, imagePath,thumbImage, title, desc);
	}
	public static ShareResult shareMusicWithResult(Activity context,
			ShareTarget target, String musicUrl, String webUrl,
			String imageUrl, String title, String description) {
		musicUrl=convertToMp3Url(musicUrl);
		ShareChannel shareTarget = createShareChannel(context, target);
		if (shareTarget != null) {
			return shareTarget.shareMusicWithResult(musicUrl, webUrl, imageUrl, title, description);
		} else {
			// ERR_UNKNOWN is returned when no channel matches the target.
			return ShareResult.ERR_UNKNOWN;
		}
	}
	/**
	 * A new channel is built on every call. Both WeChat targets use one class that is given the
	 * target, and QQ and Qzone do the same.
	 */
	private static ShareChannel createShareChannel(Activity context, ShareTarget target) {
		ShareChannel shareChannel = null;
		switch (target) {
		case WECHAT_SESSION:
		case WECHAT_TIMELINE:
			shareChannel = new WeChatShare(context, target);
			break;
		case WEIBO:
			shareChannel = new WeiboShareChannel(context);
			break;
		case QZONE:
		case QQ:
			shareChannel = new TencentShareChannel(context, target);
			break;
		default:
			break;
		}
		return shareChannel;
	}

	public static void shareImage(final Activity context,final ShareTarget target,String imagePath,final String title,final String description, final ShareCallback callback) {
		logger.info("Share image={} ,title={} , description={}", imagePath,title,description);

		// Without a callback no result could be delivered, so nothing is shared.
		if (callback == null) {
			logger.warn("shareImage callback input must not be null");
			return;
		}

		// Only one download is tracked at a time, so an earlier fetch still in flight is
		// cancelled.
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}

		// For remote paths the callback fires later from the request's listeners. Local paths are
		// shared at once, and the callback fires before this method returns.
		if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
			Toast.makeText(context, R.string.tip_fetching_image, Toast.LENGTH_LONG).show();
			pendingRequest = new ImageFileRequest(context, imagePath, new Response.Listener<File>() {

				@Override
				public void onResponse(File response) {
					// Cleared before sharing so that a later shareImage call does not cancel a
					// request that has already finished.
					pendingRequest = null;
					handleFile(response);
				}

				public void handleFile(File response) {
					ShareChannel shareTarget = createShareChannel(context, target);
					if (shareTarget != null) {
						ShareResult result=shareTarget.shareImage(response.getAbsolutePath(), title, description);
						callback.onShareResult(result);
					}		
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					pendingRequest = null;
					Toast.makeText(context, R.string.tip_fetching_image_error, Toast.LENGTH_LONG).show();
					// A failed download shows a toast and reports ERR_UNKNOWN.
					callback.onShareResult(ShareResult.ERR_UNKNOWN);
				}
			});
			pendingRequest.execute();
		} else {
			ShareChannel shareTarget = createShareChannel(context, target);
			if (shareTarget != null) {
				ShareResult result=shareTarget.shareImage(imagePath, title, description);
				callback.onShareResult(result);
			} else {
				callback.onShareResult(ShareResult.ERR_UNKNOWN);
			}
		}
	}
	public interface ShareCallback {
		public void onShareResult(ShareResult result);
	}
}
