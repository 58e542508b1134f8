/*
 * Builds and queues Volley HTTP requests for the data-access classes and turns their JSON replies
 * into callback calls. Each public entry point first checks connectivity. It then appends a set of
 * common query parameters to the URL, except in addAutoRequest, and wraps the call in a
 * JsonStringRequest whose listener parses the body with fastjson into the caller's TypeReference.
 * A verify step then either returns the payload for deliverResult to pass to onResult, or calls
 * onError itself and returns a sentinel so onResult is skipped. Every request queued through this
 * class carries the instance's tag, and requests built here get a fresh default retry policy.
 */
package com.beltevel.myradio.pelvolio.dao;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.statistics.SessionTracker;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.DataCache;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UrlUtil;
import com.beltevel.myradio.user.UserManager;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseDao implements RequestApi {
	private static final Logger logger = LoggerFactory.getLogger(BaseDao.class);
	

	/**
	 * Set as the Volley tag on every request queued here, so one DAO's requests can be picked out
	 * of the shared queue by tag.
	 */
	private String mTag;
	/**
	 * Used for connectivity checks, the data cache, the common parameters, toasts and looking up
	 * the shared request queue.
	 */
	private Context mContext;
	
	public static final float DEFAULT_BACKOFF_MULT = 1.0F;
	public static final int DEFAULT_MAX_RETRIES = 3;
	public static final int DEFAULT_TIMEOUT_MS = 2500;
	
	/**
	 * The default policy; each request queued gets its own copy of it: a 2500 ms first timeout and
	 * up to 3 retries. With a multiplier of 1.0, Volley doubles the timeout on each retry (2500,
	 * 5000, 10000, 20000 ms).
	 */
	private DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
	
	/**
	 * Server status codes compared with BaseResponse.getCode(); of these, only the parameter and
	 * server error codes also raise a toast in verifyResponse.
	 */
	public static final int ERROR_VERIFY_ERROR	   	= 50311;
	public static final int ERROR_USER_NOT_EXISTS   = 50312;
	public static final int ERROR_FOLLOED_BEFORE    = 50321;
	public static final int ERROR_PARAMETER_ERROR   = 50501;
	public static final int ERROR_SERVER_ERROR   	= 50502;
	public static final int ERROR_NO_RESOURCE   	= 50503;
	public static final int ERROR_WRONG_SIGN   		= 50504;
	
	/**
	 * Local codes passed to onError: -1 when there is no network or Volley reports an HTTP
	 * failure, -2 for a null reply, a missing or empty result, or any exception while handling a
	 * reply.
	 */
	public static final int JSON_REQUEST_HTTP_ERROR = -1;
	public static final int JSON_REQUEST_OTHER_ERROR = -2;
	
	/**
	 * Either code counts as success in verifyResponse; any other code is handed to onError
	 * unchanged.
	 */
	public static final int STATUS_CODE_SUCC = 10000;
	public static final int STATUS_CODE_SUCC_LEGENCY = 200;
	public BaseDao(Context context, String tag) {
		mContext = context;
		mTag = tag;
	}
	
	/**
	 * Mode 2 neither reads nor writes the data cache, so each call goes to the network and
	 * delivers only that reply.
	 */
	public void addRequest(final String url, final TypeReference<? extends BaseResponse> type, final JsonResultCallback callback) {
		addRequest(url, type, callback, 2);
	}
	
	// cached: 4 answers from the local cache first (falls back to 8 when nothing is cached); values above 2 store the response
	public void addRequest(final String baseUrl, final TypeReference<? extends BaseResponse> type, final JsonResultCallback callback, int cached) {
		// With no connection the callback gets -1 at once and nothing is queued.
		if(!NetworkUtil.isNetworkAvailable(mContext)) {
			callback.onError(JSON_REQUEST_HTTP_ERROR);
		} else {
			// The timestamp and session values make this URL differ on every call, which is why
			// the cache is read and written with baseUrl instead.
			final String url = getChargedCommonParamsUrl(baseUrl);
			logger.info(url);
			if(cached == 4) {
				// The cache key is the base URL, without the common parameters.
				String response = DataCache.getInstance(mContext).get(baseUrl);
				if(response != null) {
					try {
						// A cache hit is delivered at once. A failure here is printed and the mode
						// switches to 8, so the network response below is delivered instead.
						deliverResult(callback, verifyResponse(url, (BaseResponse)parseObject(response, type), callback));
					} catch (Throwable e) {
						e.printStackTrace();
						cached = 8;
					}
				} else {
					cached = 8;
				}
			} 
			// A final copy for the listener. With 2 the reply is only delivered. With 8 it is
			// stored and delivered. With 4, where a cache hit was already delivered, the fresh
			// reply is only stored for the next call.
			final int newCached = cached;
			JsonStringRequest myReq = new JsonStringRequest(url,
					new Response.Listener<String>() {
			
						@SuppressWarnings("unchecked")
						public void onResponse(final String response) {
							try {
								if(newCached > 2) {
									DataCache.getInstance(mContext).put(baseUrl, response);
								}
								if(newCached != 4) {
									deliverResult(callback, verifyResponse(url, (BaseResponse)parseObject(response, type), callback));
								}
							} catch (Throwable throwable) {
								logger.error("onResponse url:{} response:{}", url, response);
								throwable.printStackTrace();
								callback.onError(JSON_REQUEST_OTHER_ERROR);
							}
						}
			
						}, new Response.ErrorListener() {
			
							// Reports -1 first, then logs the status and body when Volley has a
							// response, then shows the retry toast.
							public void onErrorResponse(VolleyError error) {
								callback.onError(JSON_REQUEST_HTTP_ERROR);
								if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
									logger.error("onErrorResponse: code:{} data:{}", error.networkResponse.statusCode, new String(error.networkResponse.data));
								}
								ToastUtil.showToastWithCode(mContext, R.string.timeout_try_again, Toast.LENGTH_SHORT, 50401);
							}
				});

			addRequest(myReq, mDefaultRetryPolicy);
		}
	}
	
	/**
	 * Same flow as the uncached URL variant, but with the given HTTP method, an empty string as
	 * the request body, and the map returned from the getParams override.
	 */
	public void addRequest(final int method, final Map<String, String> params, final String baseUrl, final TypeReference<? extends BaseResponse> type, final JsonResultCallback callback) {
		if(!NetworkUtil.isNetworkAvailable(mContext)) {
			callback.onError(JSON_REQUEST_HTTP_ERROR);
		} else {
			final String url = getChargedCommonParamsUrl(baseUrl);
			logger.debug("requestUrl:{}", url);
			JsonStringRequest myReq = new JsonStringRequest(method,
					url, "", new Response.Listener<String>() {
			
						@SuppressWarnings("unchecked")
						public void onResponse(final String response) {
							try {
								deliverResult(callback, verifyResponse(url, (BaseResponse)parseObject(response, type), callback));
							} catch (Throwable throwable) {
								logger.error("onResponse url:{} response:{}", url, response);
								throwable.printStackTrace();
								callback.onError(JSON_REQUEST_OTHER_ERROR);
							}
						}
			
						}, new Response.ErrorListener() {
			
							public void onErrorResponse(VolleyError error) {
								if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
									logger.error("onErrorResponse: code:{} data:{}", error.networkResponse.statusCode, new String(error.networkResponse.data));
								}
								callback.onError(JSON_REQUEST_HTTP_ERROR);
								ToastUtil.showToastWithCode(mContext, R.string.timeout_try_again, Toast.LENGTH_SHORT, 50401);
							}
				}) {
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					return params;
				}
			};
			addRequest(myReq, mDefaultRetryPolicy);
		}
	}
	
	
	/**
	 * Same as the map variant except that requestBody is passed straight to JsonStringRequest and
	 * no getParams override is added.
	 */
	public void addRequest(final int method, final String requestBody, final String baseUrl, final TypeReference<? extends BaseResponse> type, final JsonResultCallback callback) {
		if(!NetworkUtil.isNetworkAvailable(mContext)) {
			callback.onError(JSON_REQUEST_HTTP_ERROR);
		} else {
			final String url = getChargedCommonParamsUrl(baseUrl);
			logger.debug("requestUrl:{}", url);
			JsonStringRequest myReq = new JsonStringRequest(method,
					url, requestBody, new Response.Listener<String>() {
			
						@SuppressWarnings("unchecked")
						public void onResponse(final String response) {
							try {
								deliverResult(callback, verifyResponse(url, (BaseResponse)parseObject(response, type), callback));
							} catch (Throwable throwable) {
								logger.error("onResponse url:{} response:{}", url, response);
								throwable.printStackTrace();
								callback.onError(JSON_REQUEST_OTHER_ERROR);
							}
						}
			
						}, new Response.ErrorListener() {
			
							public void onErrorResponse(VolleyError error) {
								if(error != null && error.networkResponse != null && error.networkResponse.data != null) {
									logger.error("onErrorResponse: code:{} data:{}", error.networkResponse.statusCode, new String(error.networkResponse.data));
								}
								callback.onError(JSON_REQUEST_HTTP_ERROR);
								ToastUtil.showToastWithCode(mContext, R.string.timeout_try_again, Toast.LENGTH_SHORT, 50401);
							}
				});
			addRequest(myReq, mDefaultRetryPolicy);
		}
	}

	/**
	 * Queues a caller-built request with only the tag set, keeping whatever retry policy it
	 * already has; a null request is ignored.
	 */
	public void addRequest(Request request) {
		if (request != null) {
			logger.debug("requestUrl:{}", request.getUrl());
			request.setTag(mTag);
			VolleyManager.getInstance(mContext).getRequestQueue().add(request);
		}
	}
	
	public void addRequest(Request request, DefaultRetryPolicy retryPolicy) {
		if (request != null) {
			// The identity check keeps a caller's own policy but never attaches the shared default
			// instance. A Volley retry policy holds per-request state (current timeout and retry
			// count), so sharing one across requests would mix their retries.
			if(retryPolicy != null && retryPolicy != mDefaultRetryPolicy) { 
				request.setRetryPolicy(retryPolicy);
			} else {
				// A null or default policy falls back to a fresh copy of the default.
				request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT));
			}
			request.setTag(mTag);
			VolleyManager.getInstance(mContext).getRequestQueue().add(request);
		}
	}
	
	/**
	 * The TypeReference carries the full generic type, so fastjson builds the nested result as the
	 * model class rather than a plain map.
	 */
	private final <T> T parseObject(String text, TypeReference<T> type) {
		return JSON.parseObject(text, type);
	}

	/**
	 * Returned by the verify methods once they have called onError, so that onResult is not called as well.
	 */
	private static final Object ERROR_HANDLED = new Object();

	/**
	 * Identity check against the sentinel; any other value, including null or a message string,
	 * reaches onResult.
	 */
	private static void deliverResult(JsonResultCallback callback, Object result) {
		if (result != ERROR_HANDLED) {
			callback.onResult(result);
		}
	}

	/**
	 * Unwraps a parsed reply. With code 10000 or 200, a CommonResponse yields its non-null result,
	 * a CommonListResponse its non-empty list, and any other BaseResponse its message. Anything
	 * else calls onError and returns the sentinel. For example, code 50502 calls onError(50502)
	 * and shows the retry toast, while code 40000 calls onError(40000) with no toast.
	 */
	@SuppressWarnings("unchecked")
	private final <T> Object verifyResponse(String request, BaseResponse<T> models, final JsonResultCallback callback) throws Throwable {
		logger.debug("verifyResponse url:{}", request);
		if (models != null) {
			if (models.getCode() == STATUS_CODE_SUCC || models.getCode() == STATUS_CODE_SUCC_LEGENCY) {
				if (models instanceof CommonResponse) {
					T datas = ((CommonResponse<T>) models).getResult();
					if (datas != null) {
						return datas;
					} else {
						callback.onError(JSON_REQUEST_OTHER_ERROR);
					}
				} else if (models instanceof CommonListResponse) {
					ArrayList<T> datas = ((CommonListResponse<T>) models).getResult();
					if (!ListUtils.isEmpty(datas)) {
						return datas;
					} else {
						callback.onError(JSON_REQUEST_OTHER_ERROR);
					}
				} else {
					return models.getMessage();
				}
			} else {
				callback.onError(models.getCode());
				if(models.getCode() == ERROR_PARAMETER_ERROR || models.getCode() == ERROR_SERVER_ERROR) {
					ToastUtil.showToastWithCode(mContext, R.string.timeout_try_again, Toast.LENGTH_SHORT, models.getCode());
				}
			}
		} else {
			callback.onError(JSON_REQUEST_OTHER_ERROR);
		}
		return ERROR_HANDLED;
	}
	
	/**
	 * Ensures the URL ends where parameters can follow, then appends the common set.
	 * "a/list?fid=3" gets "&" added, "a/init" gets "?" added, and "a/x?y=1&" is left as is before
	 * the parameters. An empty or null URL returns an empty string with no parameters.
	 */
	public String getChargedCommonParamsUrl(String url) {
		if(TextUtils.isEmpty(url)) {
			return "";
		} else {
			if(url.contains("?")) {
				if(!url.endsWith("&")) {
					url += "&";
				}
			} else {
				url += "?";
			}
			return url + getCommonParams(url);
		}
	}
	
	/**
	 * Builds the query in a fixed order: install, user and guest identifiers, session values,
	 * subscriber, carrier, location fields, network type, a seconds timestamp, the play session
	 * and a sign value. Then it adds fields chosen by the URL's host prefix. The API host also
	 * gets app id, channel, version, device type and resolution. The passport and user hosts get
	 * an action value instead, and any other host gets only the common set.
	 */
	private StringBuilder getCommonParams(String url) {
		StringBuilder chargedUrl = new StringBuilder();
		UrlUtil.appendEncodedParam(chargedUrl, "installid", UserManager.getInstance(mContext).getInstallId(mContext));
		UrlUtil.appendEncodedParam(chargedUrl, "uid", UserManager.getInstance(mContext).getUid(mContext));
		UrlUtil.appendEncodedParam(chargedUrl, "udid", UserManager.getInstance(mContext).getGuestId(mContext));
		UrlUtil.appendEncodedParam(chargedUrl, "sessionid",	SessionTracker.getInstance(mContext).getSessionId());
		UrlUtil.appendEncodedParam(chargedUrl, "imsi", DeviceInfo.getSubscriberId2(mContext));
		UrlUtil.appendEncodedParam(chargedUrl, "operator", "" + DeviceInfo.getCarrier(mContext));
		UrlUtil.appendEncodedParam(chargedUrl, "lon", DeviceInfo.getEmptyValue());
		UrlUtil.appendEncodedParam(chargedUrl, "lat", DeviceInfo.getPlaceholder());
		UrlUtil.appendEncodedParam(chargedUrl, "network", Integer.toString(NetworkUtil.getNetworkType(mContext)));
		// Seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
		UrlUtil.appendEncodedParam(chargedUrl, "timestamp",	"" + System.currentTimeMillis() / 1000);
		UrlUtil.appendEncodedParam(chargedUrl, "playid", StatisticsManager.getInstance(mContext).getSessionId());
		UrlUtil.appendEncodedParam(chargedUrl, "sign", UserManager.getInstance(mContext).getDeviceHash(mContext));
		if(!TextUtils.isEmpty(url)) {
			if(url.startsWith("http://api.radio-platform.example/")) {
				UrlUtil.appendEncodedParam(chargedUrl, "appid", "YOUR_APP_ID");
				UrlUtil.appendEncodedParam(chargedUrl, "channel", DeviceInfo.getChannel(mContext));
				UrlUtil.appendEncodedParam(chargedUrl, "version", DeviceInfo.getVersionName(mContext));
				UrlUtil.appendEncodedParam(chargedUrl, "devicetype", DeviceInfo.getZeroValue());
				UrlUtil.appendEncodedParam(chargedUrl, "resolution", DeviceInfo.getResolution(mContext));
			} else if(url.startsWith("http://passport.radio-platform.example/") || url.startsWith("http://user.radio-platform.example/")) {
				// nextSequence() is called once for each URL built for these hosts, so each such
				// request asks for its own value.
				String action = StatisticsManager.getInstance(mContext).nextSequence() + "";
				UrlUtil.appendEncodedParam(chargedUrl, "action", action);
			}
		}
		return chargedUrl;
	}
	
	
	/**
	 * Unlike verifyResponse, this ignores the status code and judges only whether the result is
	 * present and, for lists, non-empty. A response that is neither CommonResponse nor
	 * CommonListResponse returns null, which deliverResult passes to onResult.
	 */
	@SuppressWarnings("unchecked")
	private final <T> Object verifyAutoResponse(String request, BaseResponse<T> models, final JsonResultCallback callback)
			throws Throwable {
		if (models != null) {
			if (models instanceof CommonResponse) {
				T datas = ((CommonResponse<T>) models).getResult();
				if (datas != null) {
					return datas;
				} else {
					callback.onError(JSON_REQUEST_OTHER_ERROR);
					return ERROR_HANDLED;
				}
			} else if (models instanceof CommonListResponse) {
				ArrayList<T> datas = ((CommonListResponse<T>) models).getResult();
				if (!ListUtils.isEmpty(datas)) {
					return datas;
				} else {
					callback.onError(JSON_REQUEST_OTHER_ERROR);
					return ERROR_HANDLED;
				}
			}
		} else {
			callback.onError(JSON_REQUEST_OTHER_ERROR);
			return ERROR_HANDLED;
		}
		return null;
	}

	/**
	 * Sends to the URL exactly as given, with no common parameters, checks the reply with
	 * verifyAutoResponse, and shows no toast on failure.
	 */
	public void addAutoRequest(final int method, final String requestBody, final String url, final TypeReference<? extends BaseResponse> type, final JsonResultCallback callback) {
		if(!NetworkUtil.isNetworkAvailable(mContext)) {
			callback.onError(JSON_REQUEST_HTTP_ERROR);
		} else {
			JsonStringRequest myReq = new JsonStringRequest(method,
					url, requestBody, new Response.Listener<String>() {
			
						@SuppressWarnings("unchecked")
						public void onResponse(String response) {
							try {
								deliverResult(callback, verifyAutoResponse(url, (BaseResponse)parseObject(response, type), callback));
							} catch (Throwable throwable) {
								throwable.printStackTrace();
								callback.onError(JSON_REQUEST_OTHER_ERROR);
							}
						}
			
						}, new Response.ErrorListener() {
			
							public void onErrorResponse(VolleyError error) {
								// On an HTTP error with a body, the body's errcode field is read.
								// {"errcode":"40301"} gives onError(40301), while
								// {"errcode":"500"}, a missing field or a body that is not JSON
								// gives -1.
								if(error.networkResponse != null && error.networkResponse.data != null) {
									String responseBody = new String(error.networkResponse.data);
							        try {  
							            JSONObject jsonObject = new JSONObject(responseBody);   
							            String code=jsonObject.getString("errcode");
							            int errorcode = Integer.parseInt(code);
							            if(errorcode==40301) {
							            	callback.onError(40301);
							            } else {
							            	callback.onError(JSON_REQUEST_HTTP_ERROR);
							            }
							        } catch (Exception e) {
							                e.printStackTrace();
							                callback.onError(JSON_REQUEST_HTTP_ERROR);
							        }
								} else {
									callback.onError(JSON_REQUEST_HTTP_ERROR);
								}
							}
				});
			addRequest(myReq, mDefaultRetryPolicy);
		}
	}
}
