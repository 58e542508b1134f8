package com.beltevel.myradio.pelvolio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;

public class BitmapUtils {

	/**
	 * The image file at path, sampled down to about width x height; null when the file is missing
	 * or can't be decoded.
	 */
	public static Bitmap decodeFile(Context context, String path, int width, int height) {
		if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * A drawable resource at its own size; null when it can't be decoded.
	 */
	public static Bitmap decodeResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sample = 1;
		while (width > 0 && height > 0 && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}
}
