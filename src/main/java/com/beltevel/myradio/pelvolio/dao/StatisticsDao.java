/*
 * Sends statistics events over Volley as plain string requests, so no JSON parsing is involved.
 * One lazily created instance is shared, guarded by double-checked locking on a volatile field.
 * Common events go as GET with their prepared query string in the URL, while error and recycle
 * events are POSTed as form fields. All three use the same short retry policy.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsDao extends BaseDao {

	public static final int STATISTIC_REQUEST_TIMEOUT_MS = 5000;
	public static final int STATISTIC_REQUEST_MAX_RETRIES = 1;

	private static final Logger logger = LoggerFactory.getLogger(StatisticsDao.class);

	/**
	 * Applied to every request here: a 5000 ms timeout and one retry, using Volley's default
	 * backoff multiplier.
	 */
	private DefaultRetryPolicy mStatisticsRetryPolicy = new DefaultRetryPolicy(STATISTIC_REQUEST_TIMEOUT_MS,
			STATISTIC_REQUEST_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

	private static volatile StatisticsDao mInstance;

	private StatisticsDao(Context context, String interfaceTag) {
		super(context, interfaceTag);
	}

	/**
	 * Only the first call's context and tag are used; later calls return the same instance.
	 */
	public static StatisticsDao getInstance(Context context, String interfaceTag) {
		if (mInstance == null) {
			synchronized (StatisticsDao.class) {
				if (mInstance == null) {
					mInstance = new StatisticsDao(context, interfaceTag);
				}
			}
		}
		return mInstance;
	}

	public void executeCommonEventUploadRequest(String params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {

		// A null string becomes empty, so the URL ends at the ? instead of containing the text
		// null.
		params = (params == null) ? "" : params;
		String url = String.format(REQUEST_STATISTICS_COMMON, params);
		logger.info("common event url {}",url);
		StringRequest request = new StringRequest(url, listener, errorListener);
		addRequest(request, mStatisticsRetryPolicy);
	}

	public void executeErrorEventUploadRequest(final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {

		// Nothing is sent for a null or empty map, and neither listener is called.
		if (params == null || params.isEmpty()) {
			return;
		}
		String url = REQUEST_STATISTICS_ERROR;
		// Overriding getParams makes Volley encode the map as the POST form body.
		StringRequest request = new StringRequest(StringRequest.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};

		addRequest(request, mStatisticsRetryPolicy);
	}

	public void executeRecycleEventUploadRequest(final Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		if (params == null || params.isEmpty()) {
			return;
		}
		String url = RequestApi.REQUEST_RECYCLE_REPORT;
		// Unlike the error endpoint, this URL passes through the inherited
		// getChargedCommonParamsUrl before use.
		url = getChargedCommonParamsUrl(url);
		StringRequest request = new StringRequest(StringRequest.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}
		};

		addRequest(request, mStatisticsRetryPolicy);
	}
}
