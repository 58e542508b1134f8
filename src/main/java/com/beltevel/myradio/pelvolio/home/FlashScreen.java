/*
 * Shows the launch splash image: it asks the server for splash data, gets the image from memory,
 * an app-private file or a download, and shows it or a bundled default image on an ImageView, then
 * tells the host activity's handler when to close. start2 begins the flow, and every outcome is
 * sent as a message to one internal Handler. Its flashShown flag lets only the first READY or
 * DEFAULT message display anything, so the 4-second query timeout, network errors and late
 * downloads cannot show a second image. cancel2 sets a flag that makes the handler drop all later
 * messages. Each display is reported to StatisticsManager, and a tap on a server image can open
 * content and stop the automatic close.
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
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.BitmapUtils;
import com.beltevel.myradio.pelvolio.util.IntentLauncher;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FlashActivity控制类，读取FLASH数据，加载图片，显示FLASH
 */
public class FlashScreen {

    private static final String TAG = FlashScreen.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(FlashScreen.class);

    private Activity activity;
    private ImageView flashImage;
    /**
     * Host activity's handler, which receives what-value MSG_CANCEL_FLASH (0) when the splash
     * should close; it stays null until start2, and while it is null the close message is dropped.
     */
    private Handler activityHandler;

    /**
     * Set by cancel2; once true, the internal handler ignores every message, including ones
     * already queued.
     */
    private boolean cancelled = false;
    /**
     * Guards the single display: the first of MSG_FLASH_READY or MSG_FLASH_DEFAULT to arrive sets
     * it, and later messages of either kind do nothing.
     */
    private boolean flashShown = false;
    private boolean defaultFlash = false;
    /**
     * Cleared by a tap that launches content, so the scheduled MSG_CANCEL_FLASH is then not
     * forwarded to the activity.
     */
    private boolean autoDismiss = true; // 是否延迟n秒后自动消失

    /**
     * Display size in pixels, read once here and used as the target size for both the download and
     * the file decode.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Server splash data; set only when a query returns non-null, and read later by the display,
     * cleanup and show-time steps.
     */
    private FlashScreenData flashData;

    public FlashScreen(Activity activity, ImageView flashIv) {
        this.activity = activity;
        this.flashImage = flashIv;

        Resources r = this.activity.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Does nothing when flashData or its image url is null or empty. The memory cache is tried
     * first, then the file saveBitmapFile2 wrote under the name built from the same url, decoded
     * down to the screen size.
     */
    private void showFlashScreen2() {
        LOG.info("-------------------- showFlashScreen() --------------------");

        if (flashData != null) {
            String url = flashData.getImg();

            if (!isUrlEmpty(url)) {
                try {
                    if (BitmapCache.getInstance(activity).getBitmap(url) != null) {
                        flashImage.setImageBitmap(BitmapCache.getInstance(activity).getBitmap(url));
                    } else {
                        String filePath = getImageDirectory() + "/" + buildFileName(url);
                        Bitmap bitmap = BitmapUtils.decodeFile(activity, filePath, screenWidth, screenHeight);
                        this.flashImage.setImageBitmap(bitmap);
                    }
                } catch (OutOfMemoryError e) {
                    // If decoding runs out of memory, the view gets no new bitmap, but the
                    // animation, click listener and report below still run.
                    e.printStackTrace();
                }
                startFlashAnimation();

                // 成功显示后点击事件
                String oid = flashData.getOid();
                String actionType = flashData.getActionType();
                String action = flashData.getAction();

                FlashClickListener flashListener = new FlashClickListener(oid, actionType, action);
                this.flashImage.setOnClickListener(flashListener);

                reportFlashEvent(false);
            }
        }
    }

    /**
     * Bundled default image, used for no network, an unguided user, an empty url, any query or
     * download error, and the timeout.
     */
    private void showDefaultFlash() {
        this.flashImage.setImageBitmap(BitmapUtils.decodeResource(activity, R.drawable.bg_default_launch_flash));
        startFlashAnimation();

        reportFlashEvent(true);
    }

    /**
     * Event 100011 carries the object id of the shown image, or "0" for the default image or when
     * no data arrived.
     */
    private void reportFlashEvent(boolean isDefaultFlash) {
        PlaybackEvent event = new PlaybackEvent(activity.getApplicationContext());
        event.setEventCode("100011");
        if (isDefaultFlash || flashData == null) {
            event.setEventId("0");
        } else {
            event.setEventId(flashData.getOid());
        }
        StatisticsManager.getInstance(activity.getApplicationContext()).sendIfValid(event);
    }

    private void queryFlashScreen2() {
        LOG.debug("-------------------- queryFlashScreen()");
        // Tagged with TAG so cancelRequests can drop it; the result returns through flashCallback.
        new FlashDao(activity.getApplicationContext(), TAG).getFlashScreenData(flashCallback);
    }

    private void cancelRequests() {
        VolleyManager.getInstance(activity.getApplicationContext()).cancelAllRequest(TAG);
    }

    private JsonResultCallback flashCallback = new JsonResultCallback() {
        @Override
        public void onResult(Object data) {
            LOG.info("request flash screen, success, data: {}", data);
            if (data == null) {
                // A null result is treated as error -2 and ends in the default image.
                onError(-2);
            } else {
                // Stored before handleFlashData so the handler can read it when MSG_FLASH_READY
                // arrives.
                flashData = (FlashScreenData) data;
                handleFlashData(flashData);
            }
        }

        @Override
        public void onError(int error) {
            LOG.error("request flash screen, error: {}", error);
            // The DEFAULT message is ignored if something is already displayed; the statistics
            // call passes 100011 as both arguments.
            handler.sendEmptyMessage(MSG_FLASH_DEFAULT);

            StatisticsManager.getInstance(activity).sendEvent("100011", "100011");
        }
    };

    /**
     * The cached path also needs a guided user; for an unguided user, start2 has already sent
     * DEFAULT, and the image is still downloaded and saved, so a later call finds it through
     * isImageCached.
     */
    private void handleFlashData(final FlashScreenData flashScreenData) {
        final String url = flashScreenData.getImg();
        if (isUrlEmpty(url)) {
            // 没有图片
            handler.sendEmptyMessage(MSG_FLASH_DEFAULT);
        } else if (isImageCached(url) && AppPrefs.isUserGuided(activity)) {
            // 文件已经缓存
            handler.sendEmptyMessage(MSG_FLASH_READY);
        } else {
            // 下载图片
            BitmapCache.getInstance(activity).getImageLoader().get(url, new ImageLoader.ImageListener() {

                // Requested at screen size; READY is not sent here but only after saveBitmapFile2
                // finishes writing the file.
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // An immediate answer without a bitmap only means the image is still loading.
                    if (response.getBitmap() == null && !isImmediate) {
                        LOG.error("url loaded, bitmap = null  url={}", url);
                        handler.sendEmptyMessage(MSG_FLASH_DEFAULT);
                    } else if (response.getBitmap() != null) {
                        // A bitmap delivered immediately from the memory cache also lands here and
                        // is written to the file again.
                        LOG.info("url loaded succeed: {}" + url);
                        BitmapCache.getInstance(activity).putBitmap(url, response.getBitmap());
                        saveBitmapFile2(activity, response.getBitmap(), buildFileName(url));
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    LOG.error("url loaded failed: {}", url);
                    handler.sendEmptyMessage(MSG_FLASH_DEFAULT);
                }
            }, screenWidth, screenHeight);
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into the app files directory on a new thread. On
     * success it sends READY only for a guided user, and any Throwable sends DEFAULT. The message
     * is handled on the handler's own looper, not on this thread.
     */
    private void saveBitmapFile2(final Context context, final Bitmap bitmap, final String fileName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    LOG.info("saveBitmapFile() fileName: {}", fileName);
                    fos.flush();
                    if (AppPrefs.isUserGuided(activity)) {
                        handler.sendEmptyMessage(MSG_FLASH_READY);
                    }
                } catch (Throwable e) {
                    LOG.error("saveBitmapFile error: ", e);
                    handler.sendEmptyMessage(MSG_FLASH_DEFAULT);
                } finally {
                    // The stream is closed even after a failure; a close error is only printed.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 删掉其他图片文件
     */
    private void removeUselessImageFiles() {
        // Runs after a server image is shown: every .jpg file in the app files directory except
        // the one named for the current url is deleted, so only one splash image stays on disk.
        // Files without the .jpg ending are left alone.
        if (flashData != null) {
            String currentImageFileName = buildFileName(flashData.getImg());
            File dir = new File(getImageDirectory());
            LOG.info("removeUselessImageFile");

            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().toLowerCase().endsWith(".jpg");
                }
            });

            if (LOG.isInfoEnabled()) {
                for (int i = 0; i < files.length; i++) {
                    LOG.info("+++ f: {}  {}", files[i].getName(), files[i].lastModified());
                }
            }

            for (int i = 0; i < files.length; i++) {
                if (!currentImageFileName.equals(files[i].getName())) {
                    // 不是当前图片，删掉
                    files[i].delete();
                }
            }
        }
    }

    private boolean isImageCached(String url) {
        String fileName = buildFileName(url);
        return isFileCached(fileName);
    }

    /**
     * A zero-length or unreadable file counts as not cached, so the image is downloaded again.
     */
    private boolean isFileCached(String fileName) {
        String filePath = activity.getFilesDir() + "/" + fileName;
        File file = new File(filePath);
        return file.exists() && file.canRead() && file.isFile() && file.length() > 0;
    }

    /**
     * Without network, or for an unguided user, DEFAULT is sent at once. With network, the query
     * still runs and a 4000 ms timeout is queued. Example: a guided user online gets whichever of
     * READY or the timeout's DEFAULT arrives first.
     */
    public void start2(Handler flashActivityHandler) {
        this.activityHandler = flashActivityHandler;
        if (!AppPrefs.isUserGuided(activity)
                || !NetworkUtil.isNetworkAvailable(activity) // 无网络连接
        ) {
            handler.sendEmptyMessage(MSG_FLASH_DEFAULT);
        }

        if (NetworkUtil.isNetworkAvailable(activity)) {
            queryFlashScreen2();
            // If nothing is shown after 4 s, the handler cancels tagged requests and shows the
            // default; if an image is already shown, that DEFAULT is ignored.
            handler.sendEmptyMessageDelayed(MSG_QUERY_TIMEOUT, 4000);
        }
    }

    /**
     * Later handler messages are ignored, tagged requests are cancelled and the view is cleared
     * with resource 0.
     */
    public void cancel2() {
        LOG.info("-------------------- cancel() ");
        cancelled = true;
        cancelRequests();
        this.flashImage.setImageResource(0);
    }

    /**
     * Loads R.anim.flash_alpha_in and starts it on the image view, for both the server and the
     * default image.
     */
    private void startFlashAnimation() {
        Animation flashShowingAnimation = AnimationUtils.loadAnimation(activity, R.anim.flash_alpha_in);
        flashImage.setAnimation(flashShowingAnimation);
        flashShowingAnimation.start();
    }

    private String buildFileName(String url) {
        String s;
        try {
            String not = "http://";
            s = url.substring(url.indexOf(not) + not.length()).replaceAll("/", "_").replaceAll(":", "-");
        } catch (Exception e) {
            e.printStackTrace();
            s = "flashScreen.jpg";
        }
        return s;
    }

    private String getImageDirectory() {
        // Same directory that openFileOutput writes to, so paths built here match the saved files.
        return activity.getFilesDir().toString();
    }

    private boolean isUrlEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Created on the constructing thread's looper, so all view work in handleMessage runs there,
     * even for messages sent from the save thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!cancelled) {
                LOG.info("handler, receive msg code : {}", msg.what);

                switch (msg.what) {
                case MSG_FLASH_READY:
                    if (!flashShown) {
                        flashShown = true;
                        showFlashScreen2(); // 总是显示新图片
                        removeUselessImageFiles(); // 删除其他图片文件

                        // Show time comes from flashData in seconds: "3" gives 3000 ms, while a
                        // null or non-numeric value keeps the 2000 ms default.
                        long showTime = 2000;
                        try {
                            showTime = Long.parseLong(flashData.getShowTime()) * 1000;
                        } catch (NumberFormatException e) {
                            LOG.warn("number format error, showTime: {}", flashData.getShowTime());
                        }

                        sendEmptyMessageDelayed(MSG_CANCEL_FLASH, showTime);
                    }
                    break;
                case MSG_FLASH_DEFAULT:
                    if (!flashShown) {
                        flashShown = true;
                        defaultFlash = true;
                        showDefaultFlash();

                        // The default image always stays 2000 ms.
                        sendEmptyMessageDelayed(MSG_CANCEL_FLASH, 2000);
                    }
                    break;
                case MSG_CANCEL_FLASH:
                    // Forwards what-value 0 to the activity only when no tap has launched content.
                    if (activityHandler != null && autoDismiss) {
                        activityHandler.sendEmptyMessage(MSG_CANCEL_FLASH);
                    }
                    break;
                case MSG_QUERY_TIMEOUT:
                    cancelRequests();
                    handler.sendEmptyMessage(MSG_FLASH_DEFAULT);
                    break;
                }
            }
        };
    };

    /**
     * MSG_CANCEL_FLASH's value 0 is also the what-value that the activity handler receives.
     */
    private final static int MSG_QUERY_TIMEOUT = 0x3;
    private static final int MSG_FLASH_DEFAULT = 0x2;
    private static final int MSG_FLASH_READY = 0x1;
    private static final int MSG_CANCEL_FLASH = 0x0;

    /**
     * Handles a tap on a server image; it acts only when both actionType and action are non-empty.
     */
    class FlashClickListener implements View.OnClickListener {
        private String oid;
        private String actionType;
        private String action;

        public FlashClickListener(String oid, String actionType, String action) {
            this.oid = oid;
            this.actionType = actionType;
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            if (!isUrlEmpty(actionType) && !isUrlEmpty(action)) {
                if ("3".equals(actionType)
                        || "100".equals(actionType)
                        || "5".equals(actionType)
                        || "2".equals(actionType)
                        || "4".equals(actionType)
                        || "1".equals(actionType)) {

                    // Types 3, 1, 2 and 100 each open something through IntentLauncher and clear
                    // autoDismiss. Types 4 and 5 pass the check but open nothing, so the flash
                    // still closes on time. Types 1 and 2 call openRadio with "0" and "3".
                    if ("3".equals(actionType)) {
                        autoDismiss = false;
                        IntentLauncher.openAudio(activity, action);
                    } else if ("1".equals(actionType)) {
                        autoDismiss = false;
                        IntentLauncher.openRadio(activity, action, "0");
                    } else if ("2".equals(actionType)) {
                        autoDismiss = false;
                        IntentLauncher.openRadio(activity, action, "3");
                    } else if ("100".equals(actionType)) {
                        autoDismiss = false;
                        IntentLauncher.openUrl(activity, action);
                    }
                }

                // Clicks are switched off after the first tap with both values set, whatever the
                // type, and that tap is reported as event 300000 with oid (or "") and the action
                // type.
                flashImage.setClickable(false);
                StatisticsManager.getInstance(activity.getApplicationContext()).sendEventWithIdAndRefer(
                        "300000", "", TextUtils.isEmpty(oid) ? "" : oid, actionType,
                        null);
            }
        }

    }


}
