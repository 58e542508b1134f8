/*
 * Runs the launch splash image inside a host Activity and tells that Activity's Handler when to
 * move on. execute() either shows the bundled default image at once or requests splash data from
 * the server. The image in that data is taken from an app-private file, or downloaded through
 * Volley's ImageLoader into the memory cache and saved as a JPEG file. Each outcome becomes a
 * message on mHandler, which shows at most one image, special or default, and schedules the jump
 * after its show time. It falls back to the default after a 4-second query timeout, and cancel()
 * marks the Activity finished so later messages are ignored.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.FlashDao;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.FlashScreenData;
import com.beltevel.myradio.pelvolio.statistics.PlaybackEvent;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.BitmapUtils;
import com.beltevel.myradio.pelvolio.util.DataUtil;
import com.beltevel.myradio.pelvolio.util.IntentUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FlashScreenManager: 在别的Activity中，用于加载flash的行为类，实现界面加载、动画加载、跳转处理等
 */
public class FlashScreenManager {

	private static final String TAG = FlashScreenManager.class.getSimpleName();
	private static final Logger logger = LoggerFactory.getLogger(FlashScreenManager.class);

	/** ------------------------------------- data model ---------------------------------- */
	/** 当前flash页面的数据模型 */
	private FlashScreenData mFlashScreenData;
	/** 应用的上下文Activity */
	private Activity mActivity;
	/** flash image view */
	private ImageView mFlashIv;

	/** ------------------------------------- runtime variables ---------------------------------- */
	/** 当前flash页面所在Activity是否已经finish的标记量, 当该值为true时将不再进行任何flash相关行为 */
	private boolean mIsActivityFinished = false;
	/** flash图片是否已经展示 */
	private boolean mIsFlashScreenImageShowing = false;
	/** 是否默认flash启动页 */
	private boolean mIsDefaultFlashScreen = false;
	/** 是否自动跳转到下一个Activity，当点击flash页面后，将不再自动跳转 */
	private boolean mAutoJumpToNextActivity = true;

	/** ------------------------------------- variable finals ---------------------------------- */
	/** 启动页默认停留时间2s */
	private static final int DEFAULT_FLASH_SCREEN_DURATION = 2000;
	/** 请求flash启动页面数据的超时时间 */
	private static final int DEFAULT_QUERY_TIMEOUT_MS = 4000;

	/** 跳转下一个Activity的Handler msg what */
	private static final int MSG_JUMP_NEXT_ACTIVITY = 0;
	/** 特殊启动页（广告）页面的Handler msg what */
	private static final int MSG_SHOW_SPECIAL_SCREEN = 1;
	/** 默认启动页的Handler msg what */
	private static final int MSG_SHOW_DEFAULT_SCREEN = 2;
	/** 调用flash请求的规定时间没有返回 */
	private static final int MSG_QUERY_TIMEOUT = 3;

	/** 默认保存缓存图片的文件名 */
	private static final String DEFAULT_FILE_NAME = "flashScreen.jpg";
	/** 本地缓存图片的文件后缀 */
	private static final String FILE_SUFFIX = ".jpg";

    /**
     * Action type codes from the splash data, compared as strings by OnFlashScreenClickListener.
     */
    private static final String TYPE_NONE = "0"; // 无跳转,不处理
    private static final String TYPE_PROGRAM = "1"; // 专辑ID
    private static final String TYPE_RADIO = "2"; // 电台
    private static final String TYPE_AUDIO = "3"; // programId
    private static final String TYPE_SUBJECT = "4"; // 专题
	private static final String TYPE_LIVE = "5"; // 直播
    private static final String TYPE_WEBVIEW = "100"; // webview跳转

	/** ------------------------------------- init ---------------------------------- */

	public FlashScreenManager(Activity activity, ImageView flashIv) {
		mActivity = activity;
		mFlashIv = flashIv;
        Resources r = mActivity.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // Screen size in pixels caps both the decoded file bitmap and the size requested from
        // Volley.
        mMaxWidth = dm.widthPixels;
        mMaxHeight = dm.heightPixels;
	}

	/** ------------------------------------- show flash screen ---------------------------------- */

	private int mMaxWidth, mMaxHeight;

	/**
	 * showFlashScreen(): 显示从网络上获取的广告图片，Bitmap从内存缓存或本地文件中取得
	 */
	private void showSpecialFlashScreen() {
		logger.info("-------------------- showFlashScreen() --------------------");
		// With no data or an empty image URL, nothing is drawn, animated, made clickable or
		// reported here.
		if (mFlashScreenData != null) {
			String url = mFlashScreenData.getImg();
			if (!isStringEmpty(url)) {
				try {

					// Memory cache first; otherwise the saved file in the app's files directory,
					// named by getFileName, is decoded and scaled down to the screen size.
					if (BitmapCache.getInstance(mActivity).getBitmap(url) != null) { // L1 has cache
						mFlashIv.setImageBitmap(BitmapCache.getInstance(mActivity).getBitmap(url));
					} else { // L2 file cache
						String filePath = getFilePath() + "/" + getFileName(url);
						Bitmap bitmap = BitmapUtils.decodeFile(mActivity, filePath, mMaxWidth, mMaxHeight);// 根据屏幕进行压缩加载bitmap
						mFlashIv.setImageBitmap(bitmap);
					}
				} catch (OutOfMemoryError e) {
					// An out-of-memory decode is swallowed so the animation, click handling and
					// report below still run, possibly with no image set.
					e.printStackTrace();
				}

				showFlashWithAnimation();

				/** statistic code: 300000 */
				String oid = mFlashScreenData.getOid();
				String actionType = mFlashScreenData.getActionType();
				String action = mFlashScreenData.getAction();
				// A new listener is built on each show, carrying this data's oid and action for
				// the click report.
				OnFlashScreenClickListener flashListener = new OnFlashScreenClickListener(oid, actionType, action);
				mFlashIv.setOnClickListener(flashListener);

				/** statistic code: 100011 */
				reportFlashEvent(false);
			}

		}
	}

	/**
	 * showDefaultFlashScreen显示默认的flash图片，不需要再进行任何从网络、缓存读取的逻辑，而且只会执行一次
	 */
	private void showDefaultFlashScreen() {
		// The bundled drawable needs no network or cache; the showing flag in mHandler keeps it to
		// a single display.
		mFlashIv.setImageBitmap(BitmapUtils.decodeResource(mActivity,
				R.drawable.bg_default_launch_flash));
		showFlashWithAnimation();
		/** statistic code: 100011 */
		reportFlashEvent(true);
	}

	/** ------------------------------------- report event ---------------------------------- */
	private void reportFlashEvent(boolean isDefaultFlash) {
		// Reports code 100011 for each shown splash, with the data's oid as the event id unless
		// the id falls back as below.
		PlaybackEvent event = new PlaybackEvent(mActivity.getApplicationContext());
		event.setEventCode("100011");
		if (isDefaultFlash || mFlashScreenData == null) {	// 如果是默认页或者没有flash数据，则eventId设为0
			event.setEventId("0");
		} else {
			event.setEventId(mFlashScreenData.getOid());
		}
		StatisticsManager.getInstance(mActivity.getApplicationContext()).sendIfValid(event);
	}

	/** ------------------------------------- query flash screen data ---------------------------------- */
	/**
	 * queryFlashScreen() 向网络请求获取当前的flash页面数据
	 */
	private void queryFlashScreen() {
		logger.debug("-------------------- queryFlashScreen()");
		// The request is tagged with TAG so cancelFlashScreenQuery can drop it from Volley's
		// queue; results arrive in mFlashScreenCallback.
		new FlashDao(mActivity.getApplicationContext(), TAG).getFlashScreenData(mFlashScreenCallback);
	}

	/**
	 * mFlashScreenCallback 当请求网络获取flash数据的回调接口
	 */
	private JsonResultCallback mFlashScreenCallback = new JsonResultCallback() {

		@Override
		public void onResult(Object data) {
			logger.info("request flash screen, success, data: {}", data);
			if (data == null) { // 接口异常，则展示默认页面
				// A null payload takes the same fallback as a network error.
				onError(-2);
			} else { // 如果请求返回则赋值，缓存图片文件
				// The stored data is read later by the special-screen message for its image URL,
				// show time and click action, and by the cleanup of old files.
				mFlashScreenData = (FlashScreenData) data;
				checkToDownloadByVolley(mFlashScreenData);
			}
		}

		@Override
		public void onError(int error) {
			logger.error("request flash screen, error: {}", error);
			// 发送默认页展示的消息
			mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_SCREEN);
			// A statistics event with 100011 as both code and id also records the failure.
			StatisticsManager.getInstance(mActivity).sendEvent("100011", "100011");
		}
	};

	/**
	 * cancelFlashScreenQuery()用于取消flash数据的网络请求
	 */
	private void cancelFlashScreenQuery() {
		VolleyManager.getInstance(mActivity.getApplicationContext()).cancelAllRequest(TAG);
	}

    /** ------------------------------------- preload ---------------------------------- */
    /**
     * checkToDownloadByVolley()比较一下上次已经下载的文件名，如果匹配则不加载而直接展示，
     * 否则启动新的下载任务（Volley提供的ImageLoader，对图片已经做了缓存）
     *
     * @param flashScreenData
     */
    private void checkToDownloadByVolley(FlashScreenData flashScreenData) {
        String url = flashScreenData.getImg();
        if (isStringEmpty(url)) { // 如果url为空，需要显示默认页
            mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_SCREEN);
        } else {
            // A saved file is reused only when the user has finished the guide; otherwise the
            // image is fetched again, which refreshes the cache for later launches while the
            // default screen is up.
            if (isImageHasDownloaded(url) && DataUtil.isUserGuided(mActivity)) {
                mHandler.sendEmptyMessage(MSG_SHOW_SPECIAL_SCREEN);
            } else {
                // A successful load only stores the bitmap; the special screen is requested after
                // the file write in saveBitmapFile.
                BitmapCache.getInstance(mActivity).getImageLoader().get(url, new ImageLoader.ImageListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        logger.error("url loaded failed: {}", url);
                        // 展示默认授权页
                        mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_SCREEN);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // A response with no bitmap is treated like a failed load.
                        if (response.getBitmap() == null) {
                            logger.error("url loaded, bitmap = null  url={}", url);
                            // 展示默认授权页
                            mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_SCREEN);
                        } else {
                            logger.info("url loaded succeed: {}" + url);
                            // Keyed by URL so showSpecialFlashScreen finds it in memory before
                            // trying the file.
                            BitmapCache.getInstance(mActivity).putBitmap(url, response.getBitmap());
                            saveBitmapFile(mActivity, response.getBitmap(), getFileName(url));
                        }
                    }
                }, mMaxWidth, mMaxHeight);

            }
        }
    }

	/**
	 * 有可能会耗时，所以采用异步的方式执行
	 *
	 * @param context
	 * @param bitmap
	 * @param fileName
	 */
	private void saveBitmapFile(final Context context, final Bitmap bitmap, final String fileName) {
		// Runs off the calling thread; messages sent to mHandler from here are handled on the
		// thread that created mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				try {
					fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
					// Written as JPEG at quality 100 into the app-private files directory under
					// the URL-derived name, the same place where isBitmapFileExist and
					// showSpecialFlashScreen look.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					logger.info("saveBitmapFile() fileName: {}", fileName);
					fos.flush();
					// The special screen is requested only after the file is flushed, and only for
					// guided users; for others the file waits for a later launch.
					if (DataUtil.isUserGuided(mActivity)) {
						mHandler.sendEmptyMessage(MSG_SHOW_SPECIAL_SCREEN);
					}
				} catch (Throwable t) {
					// Any failure here, including out of memory, falls back to the default screen;
					// mHandler ignores that message if an image is already showing.
					logger.error("saveBitmapFile error: ", t);
					// 展示默认启动页
					mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_SCREEN);
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ec) {
							ec.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * deleteUselessImageFile() 清理当前图片以外的缓存图片
	 */
	private void deleteUselessImageFile() {
		// Without data there is no current file name to keep, so nothing is deleted.
		if (mFlashScreenData != null) {
			String currentImageFileName = getFileName(mFlashScreenData.getImg());
			File dir = new File(getFilePath());
			logger.info("removeUselessImageFile");

			File[] files = dir.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					// The suffix match is case-insensitive, so a name ending in .JPG is also a
					// candidate.
					return pathname.getName().toLowerCase().endsWith(FILE_SUFFIX);
				}
			});
			if (logger.isInfoEnabled()) {
				for (int i = 0; i < files.length; i++) {
					logger.info("+++ f: {}  {}", files[i].getName(), files[i].lastModified());
				}
			}
			for (int i = 0; i < files.length; i++) { // 删除当前图片以外的缓存图片
				// Each other .jpg file is deleted, leaving the current image's file for the next
				// launch.
				if (!currentImageFileName.equals(files[i].getName())) {
					files[i].delete();
				}
			}
		}
	}

	/** ------------------------------------- check file exists ---------------------------------- */
	/**
	 * 在获取到广告页数据时，会对图片地址缓存进行查看，如果并没有变化则直接使用之前缓存的图片来展示，
	 * 否则会下载最新的图片后保存
	 *
	 * @param url
	 * @return
	 */
	private boolean isImageHasDownloaded(String url) {
		String fileName = getFileName(url);
		return isBitmapFileExist(fileName);
	}

	private boolean isBitmapFileExist(String fileName) {
		String filePath = mActivity.getFilesDir() + "/" + fileName;
		File file = new File(filePath);
		// An empty or unreadable file counts as absent, so an empty file left by a failed save
		// leads to a new download.
		return file.exists() && file.canRead() && file.isFile() && file.length() > 0;
	}

	/**----------------------------------------- handle flash screen logic --------------------------------*/
	/**
	 * 未完成新手引导或没有网络时展示默认页；有网络时请求flash数据，并设置请求超时
	 */
	public void execute(final Handler flashActivityHandler) {
		// Kept so the jump message can be forwarded when the show time ends.
		mFlashActivityHandler = flashActivityHandler;
		// A user who is not guided, or a device with no network, gets the default image at once.
		// When online, the query below still runs, so an unguided user sees the default while the
		// image is fetched and cached for later.
		if (!DataUtil.isUserGuided(mActivity) || !NetworkUtil.isNetworkAvailable(mActivity)) {
			mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_SCREEN);
		}
		// 判断是否为网络请求状态
		if (NetworkUtil.isNetworkAvailable(mActivity)) {
			// 加载闪屏页
			queryFlashScreen();
			// If no image is showing 4000 ms from now, the query is cancelled and the default is
			// shown.
			mHandler.sendEmptyMessageDelayed(MSG_QUERY_TIMEOUT, DEFAULT_QUERY_TIMEOUT_MS);
		}
	}

	/**
	 * mFlashActivityHandler
	 * 用户初始化时传入，flash页面停留时间完成后通知其跳转
	 */
	private Handler mFlashActivityHandler = null;

    /**
     * Handler: 处理启动页各状态事件
     */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After cancel(), every message is dropped, including a pending jump.
			if (!mIsActivityFinished) {
				logger.info("handler, receive msg code : {}", msg.what);
				switch (msg.what) {
					case MSG_JUMP_NEXT_ACTIVITY: {
						// 通知进入下一个界面
						if (mFlashActivityHandler != null && mAutoJumpToNextActivity) {
							mFlashActivityHandler.sendEmptyMessage(MSG_JUMP_NEXT_ACTIVITY);
						}
						break;
					}
					case MSG_SHOW_SPECIAL_SCREEN:
						// The flag lets the first of the special or default messages win; later
						// ones do nothing.
						if (!mIsFlashScreenImageShowing) {
							mIsFlashScreenImageShowing = true;
							showSpecialFlashScreen();
							// Called after the image is set, while mFlashScreenData still names
							// the current file, so only older splash images are removed.
							deleteUselessImageFile();
							long showTime = DEFAULT_FLASH_SCREEN_DURATION;
							try {
								// showTime is given in seconds as text, e.g. "3" gives 3000 ms; a
								// non-numeric or null value keeps the 2000 ms default.
								showTime = Long.parseLong(mFlashScreenData.getShowTime()) * 1000;
							} catch (NumberFormatException en) {
								logger.warn("number format error, showTime: {}", mFlashScreenData.getShowTime());
							}
							sendEmptyMessageDelayed(MSG_JUMP_NEXT_ACTIVITY, showTime);
						}
						break;
					case MSG_SHOW_DEFAULT_SCREEN:
						if (!mIsFlashScreenImageShowing) {
							mIsFlashScreenImageShowing = true;
							mIsDefaultFlashScreen = true;
							showDefaultFlashScreen();
							sendEmptyMessageDelayed(MSG_JUMP_NEXT_ACTIVITY, DEFAULT_FLASH_SCREEN_DURATION);
						}
						break;
					case MSG_QUERY_TIMEOUT:
						// 取消启动页广告查询请求和VolleyRequest在队列中排队的情况
						cancelFlashScreenQuery();
						if (!mIsFlashScreenImageShowing) {
							// 默认页展示时会自行安排跳转
							mHandler.sendEmptyMessage(MSG_SHOW_DEFAULT_SCREEN);
						}
						break;
				}
			}
		}
	};

	/** ---------------------------------- cancel & destory tasks ---------------------------------- */
	/**
	 * cancel()用于取消当前flash的加载和请求任务。在取消后，当前FlashScreenManager不可再用
	 */
	public void cancel() {
		logger.info("-------------------- cancel() ");
		// Setting this first makes mHandler ignore every queued or later message, so the manager
		// cannot be started again.
		mIsActivityFinished = true;
		cancelFlashScreenQuery();
		// Resource id 0 clears the ImageView's image.
		mFlashIv.setImageResource(0);
	}

	/**
	 * showFlashWithAnimation()	用动画显示启动页图片
	 */
	private void showFlashWithAnimation() {
		Animation flashShowingAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.flash_alpha_in);
		mFlashIv.setAnimation(flashShowingAnimation);
		flashShowingAnimation.start();
	}

	/** ---------------------------------- utils functions---------------------------------- */
	private String getFileName(String url) {
		String fileName;
		try {
			fileName = url.substring(url.indexOf("http://")
					+ "http://".length()).replaceAll("/", "_").replaceAll(":", "-");
		} catch (Exception e) {
			// Any exception, such as one from a null URL, falls back to the shared
			// DEFAULT_FILE_NAME.
			e.printStackTrace();
			fileName = DEFAULT_FILE_NAME;
		}
		return fileName;
	}

	private String getFilePath() {
		return mActivity.getFilesDir().toString();
	}

	private boolean isStringEmpty(String str) {
		return TextUtils.isEmpty(str);
	}

	/**
	 * flash图片的点击监听
	 */
	class OnFlashScreenClickListener implements View.OnClickListener {

		private String mOid;
		private String mActionType;
		private String mAction;

		public OnFlashScreenClickListener(String oid, String actionType, String action) {
			this.mOid = oid;
			this.mActionType = actionType;
			this.mAction = action;
		}

		@Override
		public void onClick(View v) {
			// Both the action type and the action must be non-empty; otherwise the click neither
			// navigates nor reports.
			if (!isStringEmpty(mActionType) && !isStringEmpty(mAction)) {
				// Only the audio, program, radio and webview types open a screen and stop the
				// automatic jump; subject and live pass this check but open nothing, and any other
				// type skips navigation.
				if (TYPE_AUDIO.equals(mActionType) || TYPE_WEBVIEW.equals(mActionType)
						|| TYPE_LIVE.equals(mActionType) || TYPE_RADIO.equals(mActionType)
						|| TYPE_SUBJECT.equals(mActionType) || TYPE_PROGRAM.equals(mActionType)) {
					if (TYPE_AUDIO.equals(mActionType)) { // 跳转到播放器
						mAutoJumpToNextActivity = false;
						IntentUtils.showPlayer(mActivity, mAction);
					} else if (TYPE_PROGRAM.equals(mActionType)) { // 跳转到专辑页
						mAutoJumpToNextActivity = false;
                        // The detail screen is opened with "0" for a program and "3" for a radio.
                        IntentUtils.showDetail(mActivity, mAction, "0");
					} else if (TYPE_RADIO.equals(mActionType)) { // 跳转到电台详情页
						mAutoJumpToNextActivity = false;
                        IntentUtils.showDetail(mActivity, mAction, "3");
					} else if (TYPE_WEBVIEW.equals(mActionType)) { // 跳转到webview
						mAutoJumpToNextActivity = false;
						IntentUtils.showWeb(mActivity, mAction);
					}
				}

				// 统计事件的上报
				mFlashIv.setClickable(false); // 将点击事件灭活
				// Reports code 300000 with the oid (empty when missing) and the action type, even
				// when no screen was opened.
				StatisticsManager.getInstance(mActivity.getApplicationContext()).sendEventWithIdAndRefer(
						"300000", "", TextUtils.isEmpty(mOid) ? "" : mOid, mActionType, null);
			}
		}
	}
}
