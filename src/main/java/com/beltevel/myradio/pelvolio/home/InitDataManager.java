/*
 * Keeps one shared instance that fetches startup configuration once through InitDataDao. Only when
 * that fetch succeeds does it request up to four float-layer payloads, each allowed by a switch in
 * that configuration. Accessors read switches, share counts and share text from the cached
 * InitData, and fall back to false, 0 or "" while it is absent. Float-layer getters stay null
 * until their own request succeeds. Nothing here fetches on its own: requestInitData must be
 * called first, and a failed fetch clears the flags so a later call retries.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.Context;

import com.beltevel.myradio.pelvolio.dao.FloatLayerDao;
import com.beltevel.myradio.pelvolio.dao.InitDataDao;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.model.FloatLayerData;
import com.beltevel.myradio.pelvolio.dao.model.InitData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InitDataManager {
	
	public static final String TAG = InitDataManager.class.getSimpleName();
	
	private static final Logger logger = LoggerFactory.getLogger(InitDataManager.class);

	/**
	 * Volatile so the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile InitDataManager sInitDataManager;
	private Context mContext;
	
	/**
	 * Null until the init callback receives an InitData; every accessor below treats null as
	 * feature off or no value.
	 */
	private InitData mInitData = null;
	
	// 请求返回的数据
	private FloatLayerData mPlayerShareFloatLayerData;
	private FloatLayerData mPlayerShareButtonFloatLayerData;
	private FloatLayerData mPlayerLikeFloatLayerData;
	private FloatLayerData mSettingFloatLayerData;
	
	private InitDataManager(Context context) {
		mContext = context;
	}

	/**
	 * The outer null test skips the lock once the instance exists. The inner test stops two
	 * threads that both saw null from each building one. Only the first caller's context is kept;
	 * later contexts are ignored.
	 */
	public static InitDataManager getInstance(Context context) {
		if (sInitDataManager == null) {
			synchronized (InitDataManager.class) {
				if (sInitDataManager == null) {
					sInitDataManager = new InitDataManager(context);
				}
			}
		}
		return sInitDataManager;
	}

	/**
	 * Both false means idle, mIsIniting means a request is pending, and mIsInited means it
	 * succeeded. Only the idle state sends a request.
	 */
	private boolean mIsIniting = false;
	private boolean mIsInited = false;
	
	/**
	 * Calling this twice before a response sends one request, and after success every call is a
	 * no-op.
	 */
	public void requestInitData() {
		if (!mIsIniting && !mIsInited) {
			InitDataDao dao = new InitDataDao(mContext, TAG);
			dao.getInitData(mInitCallback);
			mIsIniting = true;
		}
	}
	
	private JsonResultCallback mInitCallback = new JsonResultCallback() {

		@Override
		public void onResult(Object data) {
			logger.info("InitData, success, data: {}", data);
			// mInitData must be assigned before requestFloatLayerData, because that method reads
			// the switches through it; in the other order every switch would read false.
			if (data instanceof InitData) {
				mInitData = (InitData) data;
				// 获取到数据之后发请求
				requestFloatLayerData();
				mIsInited = true;
			} else {
				mIsInited = false;
			}
			mIsIniting = false;
		}

		@Override
		public void onError(int errorNo) {
			logger.error("InitData, error: {}", errorNo);
			// Clearing both flags lets the next requestInitData call send a fresh request.
			mIsIniting = false;
			mIsInited = false;
		}
	};

	/**
	 * 是否显示广告位
	 */
	public boolean isSetBannerEnable() {
		// Before init data arrives, or when it has no switches block, the banner counts as
		// disabled.
		if (mInitData == null) {
			return false;
		}
		InitData.Switches switches = mInitData.getSwitches();
		if (switches == null) {
			return false;
		}
		return switches.isSetBanner();
	}

	/**
	 * 是否弹出分享提示框
	 */
	public boolean isPlayerShareTipsEnable() {
		if (mInitData == null) {
			return false;
		}
		InitData.Switches switches = mInitData.getSwitches();
		if (switches == null) {
			return false;
		}
		return switches.isPlayerShareTips();
	}

	/**
	 * 分享浮层是否启用
	 */
	public boolean isPlayerShareFlowEnable() {
		if (mInitData == null) {
			return false;
		}
		InitData.Switches switches = mInitData.getSwitches();
		if (switches == null) {
			return false;
		}
		return switches.isPlayerShareFlow();
	}

	/**
	 * 收藏浮层是否启用
	 */
	public boolean isPlayerLikeFlowEnable() {
		if (mInitData == null) {
			return false;
		}
		InitData.Switches switches = mInitData.getSwitches();
		if (switches == null) {
			return false;
		}
		return switches.isPlayerLikeFlow();
	}

	/**
	 * 累加分享数
	 */
	public int getLikeShareCount() {
		// Missing init data or a missing countshare block yields 0 rather than an error.
		if (mInitData == null) {
			return 0;
		}
		InitData.CountShare countShare = mInitData.getCountshare();
		if (countShare == null) {
			return 0;
		}
		return countShare.getLikeShare();
	}
	
	/**
	 * 专辑分享数
	 */
	public int getTopicShareCount() {
		if (mInitData == null) {
			return 0;
		}
		InitData.CountShare countShare = mInitData.getCountshare();
		if (countShare == null) {
			return 0;
		}
		return countShare.getTopicShare();
	}
	
	/**
	 * 分享微博文案
	 */
	public String getPlayerLikeWeiboString() {
		// Missing init data or a missing wordshare block yields "".
		if (mInitData == null) {
			return "";
		}
		InitData.WordShare wordShare = mInitData.getWordshare();
		if (wordShare == null) {
			return "";
		}
		return wordShare.getPlayerLikeWeibo();
	}
	
	/**
	 * 累加分享微博文案
	 */
	public String getPlayerShareWeiboString() {
		if (mInitData == null) {
			return "";
		}
		InitData.WordShare wordShare = mInitData.getWordshare();
		if (wordShare == null) {
			return "";
		}
		return wordShare.getPlayerShareWeibo();
	}

	/**
	 * Filled by requestPlayerShareFloatLayer, so it stays null while the share-flow switch is off
	 * or that request has not succeeded.
	 */
	public FloatLayerData getPlayerShareFloatLayerData() {
		return mPlayerShareFloatLayerData;
	}

	/**
	 * Filled by requestPlayerShareTipsFloatLayer, so it stays null unless the share-tips switch is
	 * on.
	 */
	public FloatLayerData getPlayerShareButtonFloatLayerData() {
		return mPlayerShareButtonFloatLayerData;
	}

	public FloatLayerData getPlayerLikeFloatLayerData() {
		return mPlayerLikeFloatLayerData;
	}

	/**
	 * Filled by requestBannerFloatLayer, so it stays null unless the banner switch is on.
	 */
	public FloatLayerData getSettingFloatLayerData() {
		return mSettingFloatLayerData;
	}

	
	/**
	 * 广告位浮层
	 */
	private void requestBannerFloatLayer() {
		FloatLayerDao dao = new FloatLayerDao(mContext, TAG);
		// The key "5" chooses the payload, and a successful result lands in
		// mSettingFloatLayerData.
		dao.getFloatLayerData("5", new JsonResultCallback() {

			@Override
			public void onResult(Object data) {
				logger.info("requestBannerFloatLayer, success, data: {}", data);
				if (data instanceof FloatLayerData) {
					mSettingFloatLayerData = (FloatLayerData) data;
				}
			}

			@Override
			public void onError(int errorNo) {
				logger.error("requestBannerFloatLayer, error: {}", errorNo);
			}
		});
	}

	private void requestPlayerLikeFloatLayer() {
		FloatLayerDao dao = new FloatLayerDao(mContext, TAG);
		// The key "4" chooses the payload, stored in mPlayerLikeFloatLayerData.
		dao.getFloatLayerData("4", new JsonResultCallback() {

			@Override
			public void onResult(Object data) {
				logger.info("requestPlayerLikeFloatLayer, success, data: {}", data);
				if (data instanceof FloatLayerData) {
					mPlayerLikeFloatLayerData = (FloatLayerData) data;
				}
			}

			@Override
			public void onError(int errorNo) {
				logger.error("requestPlayerLikeFloatLayer, error: {}", errorNo);
			}
		});
	}

	private void requestPlayerShareFloatLayer() {
		FloatLayerDao dao = new FloatLayerDao(mContext, TAG);
		// The key "2" chooses the payload, stored in mPlayerShareFloatLayerData.
		dao.getFloatLayerData("2", new JsonResultCallback() {

			@Override
			public void onResult(Object data) {
				logger.info("requestPlayerShareFloatLayer, success, data: {}", data);
				if (data instanceof FloatLayerData) {
					mPlayerShareFloatLayerData = (FloatLayerData) data;
				}
			}

			@Override
			public void onError(int errorNo) {
				logger.error("requestPlayerShareFloatLayer, error: {}", errorNo);
			}
		});
	}

	private void requestPlayerShareTipsFloatLayer() {
		FloatLayerDao dao = new FloatLayerDao(mContext, TAG);
		// The key "3" chooses the payload, stored in mPlayerShareButtonFloatLayerData.
		dao.getFloatLayerData("3", new JsonResultCallback() {

			@Override
			public void onResult(Object data) {
				logger.info("requestPlayerShareTipsFloatLayer, success, data: {}", data);
				if (data instanceof FloatLayerData) {
					mPlayerShareButtonFloatLayerData = (FloatLayerData) data;
				}
			}

			@Override
			public void onError(int errorNo) {
				logger.error("requestPlayerShareTipsFloatLayer, error: {}", errorNo);
			}
		});
	}
	
	/**
	 * 请求 广告位/播放页分享提示/播放页分享文案/播放页收藏文案--背景透明浮层 浮层的数据
	 */
	private void requestFloatLayerData() {
		// This is reached only from the init success callback after mInitData is set. Each switch
		// gates one request on its own; for example, with banner and like-flow on and both share
		// switches off, two requests go out. Their responses may arrive in any order.
		if (isSetBannerEnable()) {
			requestBannerFloatLayer();
		}
		if (isPlayerLikeFlowEnable()) {
			requestPlayerLikeFloatLayer();
		}
		if (isPlayerShareFlowEnable()) {
			requestPlayerShareFloatLayer();
		}
		if (isPlayerShareTipsEnable()) {
			requestPlayerShareTipsFloatLayer();
		}
	}
}
