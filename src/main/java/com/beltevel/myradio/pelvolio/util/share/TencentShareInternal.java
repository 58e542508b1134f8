/*
 * Shares to QQ or QZone through the Tencent SDK. share() picks the path from the target given at
 * construction: QZONE goes to shareToQZone, every other target to shareToQQ. Both build a Bundle
 * of request parameters and pass mContext cast to Activity, so the instance must be built with an
 * Activity context. The SDK reports the outcome to a listener that shows a success or failure
 * toast and only logs a cancel. isApplicationAvailable always returns false, and shareImage and
 * shareMusic return null without calling the SDK.
 */
package com.beltevel.myradio.pelvolio.util.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.util.share.ShareAPI.ShareResult;
import com.beltevel.myradio.pelvolio.util.share.ShareAPI.ShareTarget;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TencentShareInternal implements IShareInterface {
	

	private static final Logger logger = LoggerFactory.getLogger(TencentShareInternal.class);
	private Context mContext;
	private ShareTarget mTarget;
	private final Tencent mTencent;

	public TencentShareInternal(Context context, ShareTarget target) {
		mContext = context;
		mTarget = target;
		// The SDK instance is created from the application context, although the share calls later
		// use mContext itself.
		mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context.getApplicationContext());
	}

	@Override
	public boolean isApplicationAvailable() {
		return false;
	}

	@Override
	public ShareResult shareImage(String filePath, String title, String detail) {
		return null;
	}

	@Override
	public ShareResult shareMusic(String musicUrl, String webUrl, String imageUrl,
			String title, String detail) {
		return null;
	}

	private void shareToQZone(String webUrl, String imagePath, String title, String desc) {
		final Bundle params = new Bundle();
	    // Type 1 with the image given as a list, which is how this call passes even a single
	    // image.
	    params.putInt("req_type", 1);
	    params.putString("title", title);
	    params.putString("summary", desc);
	    params.putString("targetUrl", webUrl);
	    ArrayList<String> imageList = new ArrayList<String>();
	    imageList.add(imagePath);
	    params.putStringArrayList("imageUrl", imageList);
	    // The cast throws ClassCastException if mContext is not an Activity.
	    mTencent.shareToQzone((Activity) mContext, params, new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				logger.info("onError: {}", uiError.errorMessage);	
				Toast.makeText(mContext, R.string.share_failure, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Object result) {
				if(logger.isInfoEnabled()){
					logger.info("onComplete:{}", result);	
				}
				Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				logger.info("onCancel");	
			}
		});
	}

	private void shareToQQ(String musicUrl, String webUrl, String imagePath, String title, String desc) {
		final Bundle params = new Bundle();
		
		// audio share for http music urls, default share otherwise
		if(musicUrl != null && musicUrl.startsWith("http://")){
			params.putInt("req_type", 2);
		} else {
			params.putInt("req_type", 1);
		}
		
	    params.putString("title", title);
	    params.putString("summary", desc);
	    params.putString("targetUrl", webUrl);
	    params.putString("imageUrl", imagePath);
	    // audio_url is set even for type 1 and is null when no music URL was given.
	    params.putString("audio_url", musicUrl);
	    params.putString("appName", mContext.getApplicationInfo().name+"YOUR_TENCENT_APP_ID");
	    mTencent.shareToQQ((Activity) mContext, params, new IUiListener() {
			
			@Override
			public void onError(UiError uiError) {
				logger.warn("onError: {}", uiError.errorMessage);
				Toast.makeText(mContext, R.string.share_failure, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onComplete(Object result) {
				// Unlike the QZone listener, this one logs the result unconditionally, calling
				// toString on it.
				logger.info("onComplete {}", result.toString());
				Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				logger.info("onCancel");
			}
		});
	}

	@Override
	public void share(String musicUrl, String webUrl, String imagePath, Bitmap thumbImage, String title, String desc) {
		// Any target other than QZONE, including a null one, goes to QQ.
		if(mTarget == ShareTarget.QZONE) {
			shareToQZone(webUrl, imagePath, title, desc);
		} else {
			shareToQQ(musicUrl, webUrl, imagePath, title, desc);
		}
	}

}
