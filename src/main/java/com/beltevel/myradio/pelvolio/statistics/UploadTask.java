/*
 * Sends one stored statistics event to the server and deletes it locally when done. upload()
 * builds parameters according to the event type and issues a Volley request through StatisticsDao.
 * It then blocks the calling thread on mLock for up to a minute, until one of the two listeners
 * notifies it. The success listener sets mIsSuccess before notifying, and upload() reads that flag
 * after waking to decide whether to delete the stored row. upload() must therefore run on a thread
 * other than the one that delivers the listener callbacks, since only those callbacks wake it.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltevel.myradio.pelvolio.dao.StatisticsDao;
import com.beltevel.myradio.pelvolio.util.UrlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadTask {
	private static final Logger logger = LoggerFactory.getLogger(UploadTask.class);

	private static final String TAG = UploadTask.class.getSimpleName();

	private static final String KEY_EVENT_TYPE = "type";
	private static final String KEY_EVENT_ID = "eventid";
	private static final String KEY_RESULT = "result";
	private static final String KEY_RADIO_ID = "radioid";
	private static final String KEY_AUDIO_ID = "audioid";
	private static final String KEY_REFER = "refer";
	private static final String KEY_PLAY_TIME = "playtime";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_START_TIME = "starttime";
    private static final String KEY_END_TIME = "endtime";
	
	private static final String KEY_DATA = "data";

	/**
	 * Monitor shared by upload() and both listeners. A zero-length array is used only as a
	 * lockable object.
	 */
	private Object mLock = new byte[0];
	/**
	 * Set only by the success listener and read after the wait, so a timeout or error response
	 * leaves it false.
	 */
	private boolean mIsSuccess = false;
	
	protected Context mContext;
	protected StatisticEvent mEvent;
	
	public UploadTask(Context context, StatisticEvent event) {
		mContext = context;
		mEvent = event;
	}
	
	public int getType() {
		return mEvent.getType();
	}
	
	public void upload() {
		boolean catchException = false;
		
		logger.info("upload start, id: {}", mEvent.getId());
		try {
			executeRequest();
			
			synchronized (mLock) {
				try {
					// Waits at most 60000 ms. An interruption is only logged, and the method then
					// carries on as after a timeout.
					mLock.wait(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Any throw while building or queuing the request marks the event for deletion. A
			// timeout or error response does not, and leaves the row stored.
			catchException = true;
		}
		
		// 上报成功后，删除本地数据
		// 或请求调用出现异常时也删除本地数据
		if (mIsSuccess || catchException) {
			StatisticsDbManager.getInstance(mContext).deleteEvents(mEvent.getId());
			logger.info("upload success, delete id: {}", mEvent.getId());
		}
	}
	
	private void executeRequest() {
		// Type 1 sends one encoded query string, while types 2 and 3 send key/value maps. Any
		// other type sends nothing, so upload() waits the full timeout and deletes nothing.
		int type = getType();
		if (type == 1) {
			String param = chargeCommonEventParam();
			logger.info("upload common event: {}", param);
			StatisticsDao.getInstance(mContext, TAG).executeCommonEventUploadRequest(param, mListener, mErrorListener);
		} else if (type == 2) {
			Map<String, String> params = chargeErrorEventParams();
			logger.info("upload error event: {}", params.toString());
			StatisticsDao.getInstance(mContext, TAG).executeErrorEventUploadRequest(params, mListener, mErrorListener);
		} else if (type == 3) {
			Map<String, String> params = chargeRecycleEventParams();
			logger.info("upload recycle event: {}", params.toString());
			StatisticsDao.getInstance(mContext, TAG).executeRecycleEventUploadRequest(params, mListener, mErrorListener);
		}
	}
	
	/**
	 * Sets the flag before notifying, so the waiting thread sees success once it wakes.
	 */
	private Response.Listener<String> mListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			logger.info("upload success, id: {}, response: {}", mEvent.getId(), response);
			mIsSuccess = true;
			synchronized (mLock) {
				mLock.notify();
			}
		}
	};
	
	/**
	 * Wakes upload() without setting mIsSuccess, so the event is not deleted.
	 */
	private Response.ErrorListener mErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			logger.error("upload fail, id: {}, error: {}", mEvent.getId(), error);
			synchronized (mLock) {
				mLock.notify();
			}
		}
	};
	
	/**
	 * Returns an empty string unless the event is a PlaybackEvent. Parameters are appended in a
	 * fixed order.
	 */
	private String chargeCommonEventParam() {
		StringBuilder sb = new StringBuilder();
		if (mEvent instanceof PlaybackEvent) {
			PlaybackEvent event = (PlaybackEvent) mEvent;
			// Common identity, carrier, location and timing fields come first, then the
			// playback-specific fields under the shared key constants.
			UrlUtil.appendEncodedParam(sb, "installid", event.getInstallId());
			UrlUtil.appendEncodedParam(sb, "uid", event.getUid());   
			UrlUtil.appendEncodedParam(sb, "udid", event.getUdid()); 
			UrlUtil.appendEncodedParam(sb, "sessionid", event.getSessionId());
			UrlUtil.appendEncodedParam(sb, "imsi", event.getImsi());   
			UrlUtil.appendEncodedParam(sb, "operator", event.getCarrierOperator());
			UrlUtil.appendEncodedParam(sb, "network", event.getNetwork());  
			UrlUtil.appendEncodedParam(sb, "lon", event.getLongitude());
			UrlUtil.appendEncodedParam(sb, "lat", event.getLat());
			UrlUtil.appendEncodedParam(sb, "timestamp", event.getTimestamp());
			UrlUtil.appendEncodedParam(sb, "action", event.getActionIndex());
			UrlUtil.appendEncodedParam(sb, "eventcode", event.getEventCode());
			UrlUtil.appendEncodedParam(sb, "playid", event.getPlayId());
			UrlUtil.appendEncodedParam(sb, "page", event.getPage());
			UrlUtil.appendEncodedParam(sb, KEY_EVENT_TYPE, event.getEventType());
			UrlUtil.appendEncodedParam(sb, KEY_EVENT_ID, event.getEventId());
			UrlUtil.appendEncodedParam(sb, KEY_RESULT, event.getResult());
			UrlUtil.appendEncodedParam(sb, KEY_RADIO_ID, event.getRadioId());
			UrlUtil.appendEncodedParam(sb, KEY_AUDIO_ID, event.getAudioId());
			UrlUtil.appendEncodedParam(sb, KEY_REFER, event.getRefer());
			UrlUtil.appendEncodedParam(sb, KEY_PLAY_TIME, event.getPlayTime());
			UrlUtil.appendEncodedParam(sb, KEY_DURATION, event.getDuration());
			UrlUtil.appendEncodedParam(sb, KEY_START_TIME, event.getStartTime());
			UrlUtil.appendEncodedParam(sb, KEY_END_TIME, event.getEndTime());
		}
		return sb.toString();
	}
	
	private Map<String, String> chargeErrorEventParams() {
		// LinkedHashMap keeps insertion order, so parameters reach the request in the order put
		// here. A non-ErrorEvent yields an empty map.
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (mEvent instanceof ErrorEvent) {
			ErrorEvent event = (ErrorEvent) mEvent;
			params.put("installid", event.getInstallId());
			params.put("uid", event.getUid());   
			params.put("udid", event.getUdid()); 
			params.put("sessionid", event.getSessionId());
			params.put("imsi", event.getImsi());   
			params.put("operator", event.getCarrierOperator());
			params.put("network", event.getNetwork());  
			params.put("lon", event.getLongitude());
			params.put("lat", event.getLat());
			params.put("timestamp", event.getTimestamp());
			params.put("action", event.getActionIndex());
			params.put("eventcode", event.getEventCode());
			params.put("playid", event.getPlayId());
			// Error events supply the page through getPageCode, where playback events use getPage.
			params.put("page", event.getPageCode());
			params.put("message", event.getMessage());
		}
		
		return params;
	}
	
	private Map<String, String> chargeRecycleEventParams() {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (mEvent instanceof RecycleEvent) {
			// The audio id is the only value sent, under the key "data". Any other event type
			// gives an empty map.
			params.put(KEY_DATA, ((RecycleEvent)mEvent).getAudioId());
		}
		return params;
	}
}
