/*
 * Fetches an image through the inherited image request with both size limits passed as 0, then
 * hands the decoded bitmap to the listener, if one was given.
 */
package com.android.volley.toolbox;

import android.graphics.Bitmap;

import com.android.volley.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 预取数据
 */
public class PreLoadRequest extends ImageRequest {

	private static final Logger logger = LoggerFactory
			.getLogger(PreLoadRequest.class);
	private Response.Listener<Bitmap> listener;

	public PreLoadRequest(String url, Response.Listener<Bitmap> listener,
			Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, 0, 0, decodeConfig, errorListener);
		this.listener = listener;
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		if (listener != null) {
			listener.onResponse(response);
		}
		// The instanceof test is false for a null response, so the debug line is logged only when
		// a bitmap actually arrived.
		if (response instanceof Bitmap) {
			logger.debug("preload success");
		}
	}

}
