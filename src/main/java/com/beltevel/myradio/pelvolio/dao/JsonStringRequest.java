/*
 * Wraps a Volley request so the listener gets the answer body as text decoded in UTF-8, with the
 * cache entry built from the response headers. The caller either passes a body string, which is
 * sent encoded in the same charset, or leaves it empty and lets Volley encode the form parameters.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request whose answer is the body as a UTF-8 string. A given body is sent as it is; without
 * one, the form parameters of getParams() are sent.
 */
public class JsonStringRequest extends Request<String> {

	private static final String PROTOCOL_CHARSET = "utf-8";

	private final Response.Listener<String> mListener;
	private final String mRequestBody;

	public JsonStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		this(Method.GET, url, null, listener, errorListener);
	}

	public JsonStringRequest(int method, String url, String requestBody, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mRequestBody = requestBody;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		try {
			// If decoding fails, the request ends with a ParseError, which Volley hands to the
			// error listener instead of mListener.
			return Response.success(new String(response.data, PROTOCOL_CHARSET), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(String response) {
		// A null listener is allowed, and the decoded answer is then dropped.
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (TextUtils.isEmpty(mRequestBody)) {
			return super.getBody();
		}
		try {
			return mRequestBody.getBytes(PROTOCOL_CHARSET);
		} catch (UnsupportedEncodingException e) {
			// A null return means no body is sent.
			return null;
		}
	}
}
