/*
 * Shares music and links to QQ or Qzone through the Tencent SDK, picking the destination from the
 * target given at construction. Each share packs its fields into a Bundle and hands it to the SDK
 * with the stored context cast to Activity. The outcome reaches the user only as a toast from the
 * SDK listener, and a cancel is just logged. shareMusicWithResult and shareImage return null
 * instead of a ShareResult.
 */
package com.beltevel.myradio.pelvolio.util.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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

public class TencentShareChannel implements ShareChannel {
	private static final Logger logger = LoggerFactory.getLogger(TencentShareChannel.class);
	private Context context;
	private ShareTarget target;
	private final Tencent tencent;

	public TencentShareChannel(Context context, ShareTarget target) {
		this.context = context;
		this.target = target;
		// One SDK instance is created for each channel, from the application context.
		this.tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", context.getApplicationContext());
	}

	@Override
	public void shareMusic(String musicUrl, String webUrl, String imagePath, Bitmap thumbImage, String title, String desc) {
		if (this.context != null) {
			try {
				// Any target other than QZONE, including QQ, goes to shareToQq.
				if (target == ShareTarget.QZONE) {
					shareToQzone(webUrl, imagePath, title, desc);
				} else {
					shareToQq(musicUrl, webUrl, imagePath, title, desc);
				}
			} catch (Exception e) {
				logger.error("share qq or qzone error: {}", e);
				Toast.makeText(context, R.string.share_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public ShareResult shareMusicWithResult(String musicUrl, String webUrl, String imageUrl, String title,
			String description) {
		return null;
	}

	private void shareToQzone(String webUrl, String imagePath, String title, String desc) {
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", desc);
		bundle.putString("targetUrl", webUrl);
		ArrayList<String> imageList = new ArrayList<String>();
		// The image list is always put, and it is empty when no image path is given.
		if (!TextUtils.isEmpty(imagePath)) {
			imageList.add(imagePath);
		}
		bundle.putStringArrayList("imageUrl", imageList);
		tencent.shareToQzone((Activity) context, bundle, new IUiListener() {

			@Override
			public void onComplete(Object response) {
				logger.info("onComplete:{}",response);
				Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(UiError uiError) {
				logger.info("onError: {}", uiError.errorMessage);
				Toast.makeText(context, R.string.share_failure, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
				logger.info("onCancel");
			}
		});

	}

	private void shareToQq(String musicUrl, String webUrl, String imagePath, String title, String desc) {
		final Bundle bundle = new Bundle();

		if (musicUrl != null && musicUrl.startsWith("http://")) {
			bundle.putInt("req_type", 2);
		} else {
			bundle.putInt("req_type", 1);
		}
		bundle.putString("title", title);
		// A null description becomes an empty summary here, while the Qzone path passes it through
		// as it is.
		bundle.putString("summary", desc == null ? "" : desc);
		bundle.putString("targetUrl", webUrl);
		// imageUrl is left out entirely when the path is null or empty.
		if (!TextUtils.isEmpty(imagePath)) {
			bundle.putString("imageUrl", imagePath);
		}
		bundle.putString("audio_url", musicUrl);
		bundle.putString("appName", context.getString(R.string.app_name));
		tencent.shareToQQ((Activity) context, bundle, new IUiListener() {
			
			@Override
			public void onComplete(Object response) {
				logger.info("onComplete {}", response.toString());
				Toast.makeText(context, R.string.share_success, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				logger.info("onCancel");
			}
			
			@Override
			public void onError(UiError uiError) {
				logger.warn("onError: {}", uiError.errorMessage);
				// 分享失败
				Toast.makeText(context, R.string.share_failure, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	@Override
	public ShareAPI.ShareResult shareImage(String imageUri, String title,String description) {
		return null;
	}
}
