/*
 * Keeps one shared manager for auto plugin APKs: it downloads one plugin at a time, checks the
 * file's MD5, installs it, and keeps plugin flags in step with package broadcasts. A download runs
 * through three stages in order: a DownloadTask reports to mStatusListener, which updates the task
 * state; checkMd5 then either starts a retry or passes the result to mIncomingStatusListener; that
 * listener posts DownloadEvent objects on EventBus. A second path uses DownloadManager, and
 * PackageReceiver installs the file when the matching completion broadcast arrives. Call
 * getInstance first, then init to register the receivers and scan installed plugins, then
 * setmAutoPluginDataList to build the URL map that progress callbacks and broadcasts check
 * against. Active and lock-screen flags are kept per plugin, with at most one set to true at a
 * time. Dialogs, alerts and lock-screen requests go to the plugin as messages through the attached
 * AutoServiceBase.
 */
package com.beltevel.myradio.pelvolio.auto;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.auto.EventBean.DownloadEvent;
import com.beltevel.myradio.pelvolio.auto.EventBean.PluginParamEvent;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginData;
import com.beltevel.myradio.pelvolio.dao.model.AutoPluginDataList;
import com.beltevel.myradio.pelvolio.download.DownloadTask;
import com.beltevel.myradio.pelvolio.download.DownloadTask.TaskStatusListener;
import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.Md5Utils;
import com.beltevel.myradio.pelvolio.util.PackageUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.pelvolio.sdk.auto.AutoConstants;
import com.pelvolio.sdk.auto.AutoDialogBuildInfo;
import com.pelvolio.sdk.auto.AutoServiceBase;
import com.pelvolio.sdk.auto.IAutoDialogOnClickListener;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Auto APK Manager
 *
 */
public class AutoManager {

    /**
     * PackageReceiver posts these action strings inside a PluginParamEvent when a package from the
     * current server list is added, removed or replaced.
     */
    public static final String PLUGIN_INSTALL_ADD = "action.plugin.install_add";
    public static final String PLUGIN_INSTALL_REMOVE = "action.plugin.install_remove";
    public static final String PLUGIN_INSTALL_REPLACE = "action.plugin.install_replace";

    public static final String GOTO_PLUGINFRAGMENT = "go.to.pluginfragment.action";

    public static final String PLUGIN_UN_LAUNCH = "action.plugin.unlaunch";
    public static final String plugin_description = "pelvolio_auto_plugin";
    private final static String TAG = "AutoManager";
    /**
     * checkMd5 raises the counter before comparing it with this limit. With a limit of 1, the
     * first mismatch makes the counter 1, and since 1 > 1 is false the file is downloaded again. A
     * second mismatch makes it 2, and the error is reported.
     */
    public static final int MAX_REDOWNLOAD_TIMES = 1;
    private final static Logger logger = LoggerFactory.getLogger(AutoManager.class);
    /**
     * The field is volatile so that the double-checked locking in getInstance never hands out a
     * half-built instance.
     */
    private static volatile AutoManager sAutoManager = null;
    // Auto apk info strctrue
    // 存放了所有的插件信息,private static 保证每个mAutoManager持有同一份
    private static Map<String, AutoPluginData> mAutoDataMap = Collections.synchronizedMap(new LinkedHashMap<String, AutoPluginData>());
    private BroadcastReceiver mPackageReceiver;
    private BroadcastReceiver mDDReceiver;
    //正在下载的插件
    private AutoPluginData mAutoData;
    // download task handle apk
    private DownloadTask mApkDownloadTask;
    // DownloadManager 下载任务的 id
    private long mDownloadId;
    //检测校验失败次数
    private int mCurrentReDownloadTimes = 0;
    /**
     * Turns each download callback into a DownloadEvent on EventBus, with these type codes: 1 for
     * progress, 2 for finish, 3 for error, 4 for start, 5 for stop and 0 for a change with no URL.
     * It is only called through mStatusListener and checkMd5, so its onFinish runs only after the
     * MD5 has matched.
     */
    private TaskStatusListener mIncomingStatusListener = new TaskStatusListener() {

        @Override
        public void updateProgress(String url, long downloadedSize) {
            logger.info("StatusListener: {} : {}", downloadedSize, url);
            // The map is keyed by APK URL and is rebuilt by matchInstalledPlugins. If progress
            // arrives for a URL that is not in the current server list, destroy runs, which
            // cancels the task and clears the singleton.
            if (!mAutoDataMap.containsKey(url)) {
                destroy();
            } else {
                AutoPluginData tmpData = mAutoDataMap.get(url);
                // The total comes from the server's size string. If that string does not parse,
                // the total stays 0 and the event is still posted with a total of 0.
                long tmpLongSize = 0;
                try {
                    tmpLongSize = Long.parseLong(tmpData.getApkSize());
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.info("parse Apk Size error:  {}", tmpData.getApkSize());
                }
                DownloadEvent event = new DownloadEvent();
                event.mDownloadEventType = 1;
                event.mApkUrl = url;
                event.mTotalSize = tmpLongSize;
                event.mDownloadSize = downloadedSize;
                EventBus.getDefault().post(event);

            }
        }

        @Override
        public void updateTotalSize(String url, long totalSize) {
            // Not implement
        }

        @Override
        public void onStop(String url) {
            DownloadEvent event = new DownloadEvent();
            event.mDownloadEventType = 5;
            event.mApkUrl = url;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onStart(String url) {
            DownloadEvent event = new DownloadEvent();
            event.mDownloadEventType = 4;
            event.mApkUrl = url;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onFinish(String url) {
            DownloadEvent event = new DownloadEvent();
            event.mDownloadEventType = 2;
            event.mApkUrl = url;
            EventBus.getDefault().post(event);
            // Builds the same path that checkMd5 checked (the download directory plus the file
            // name taken from the URL) and passes it to the installer.
            String apkPath = DownloadUtils.getDownloadDir(3)
                    + DownloadUtils.getFileName(url);
            PackageUtils.installApk(mContext, apkPath);
        }

        @Override
        public void onError(String url, DownloadException e) {
            DownloadEvent event = new DownloadEvent();
            event.mDownloadEventType = 3;
            event.mApkUrl = url;
            EventBus.getDefault().post(event);
        }

        // Posts type 0 with no URL, so subscribers get a plain change notice that is not tied to
        // any one download.
        private void notifyDataSetChanged() {
            DownloadEvent event = new DownloadEvent();
            event.mDownloadEventType = 0;
            EventBus.getDefault().post(event);
        }
    };
    /**
     * Lets addApkTask refuse a second download. It is set by addApkTask and onStart, and cleared
     * on stop, on error, when the MD5 matches, when MD5 retries run out, and by destroy.
     */
    private boolean mIsTaskRunning = false;
    private AutoServiceBase mAutoService;
    /**
     * This Handler is bound to the looper of the thread that builds the manager. The dialog click
     * stubs are called over binder, and they post through this Handler so the caller's listeners
     * run on that looper.
     */
    Handler mHandler = new Handler();
    /**
     * Becomes true only after init has registered both receivers. destroy unregisters them only
     * while this is true and a service is attached.
     */
    private boolean mIsRegister = false;
    /**
     * 外顾dialog拦截提示信息显示控制
     */
    private Map<BlockDialogType, Boolean> mDialogBlockStats = new HashMap<BlockDialogType, Boolean>();
    /**
     * 插件激活状态
     */
    private Map<String, Boolean> mPluginStat = new HashMap<String, Boolean>();
    /**
     * 插件锁屏状态
     */
    private Map<String, Boolean> mPluginLockStat = new HashMap<String, Boolean>();
    private Context mContext;
    /**
     * This is the listener given to every DownloadTask. It keeps mIsTaskRunning and mAutoData up
     * to date before passing callbacks on. It also catches onFinish so the file is checked before
     * anyone hears the download is done.
     */
    private TaskStatusListener mStatusListener = new TaskStatusListener() {

        @Override
        public void updateProgress(String url, long downloadedSize) {
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.updateProgress(url, downloadedSize);
            }
        }

        @Override
        public void updateTotalSize(String url, long totalSize) {
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.updateTotalSize(url, totalSize);
            }
        }

        @Override
        public void onStop(String url) {
            mIsTaskRunning = false;
            mAutoData = null;

            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onStop(url);
            }
        }

        @Override
        public void onStart(String url) {
            mIsTaskRunning = true;
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onStart(url);
            }
        }

        @Override
        public void onFinish(String url) {
            // mIsTaskRunning stays true at this point. checkMd5 either clears it or starts the
            // retry download.
            checkMd5(url);
        }

        @Override
        public void onError(String url, DownloadException e) {
            mIsTaskRunning = false;
            mAutoData = null;
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onError(url, e);
            }
        }
    };
    //已安装的插件
    private Map<String, String> mInstalledPlugins = new HashMap<String, String>();
    //已经从服务器获取的插件列表
    private AutoPluginDataList mAutoPluginDataList;

    /**
     * Constructor
     *
     * @param context constructor need a context
     */
    private AutoManager(Context context) {
        // The context passed on the first call is kept for the life of the instance. Later
        // getInstance calls do not replace it.
        mContext = context;
    }

    /**
     * AutoManager signature instance
     *
     * @param context context
     * @return AutoManager
     */
    public static AutoManager getInstance(Context context) {
        // Double-checked locking: the check outside the lock skips synchronization once the
        // instance exists, and the check inside it stops two threads from each building one.
        if (sAutoManager == null) {
            synchronized (AutoManager.class) {
                if (sAutoManager == null) {
                    sAutoManager = new AutoManager(context);
                }
            }
        }
        // Any context that is an AutoServiceBase becomes the service link, even when the instance
        // already exists, so the most recent one passed in is used. Dialogs, alerts, lock-screen
        // messages and the unregistering in destroy all need this link.
        if (context instanceof AutoServiceBase) {
            sAutoManager.mAutoService = (AutoServiceBase) context;
        }
        return sAutoManager;
    }

    /**
     * Finds the Application from an Activity, a Service or an Application. For any other
     * ContextWrapper no receivers are registered, though installed plugins are still scanned. Two
     * receivers are registered: one for DownloadManager completion, and one for package changes
     * that needs the "package" data scheme.
     */
    public void init(ContextWrapper contextWrapper) {

        Application mApplication = null;
        if (contextWrapper instanceof Activity) {
            mApplication = ((Activity) contextWrapper).getApplication();
        } else if (contextWrapper instanceof Service) {
            mApplication = ((Service) contextWrapper).getApplication();
        } else if (contextWrapper instanceof Application) {
            mApplication = (Application) contextWrapper;
        }
        if (mApplication != null) {
            // 监听下载完成
            mApplication.registerReceiver(mDDReceiver = new PackageReceiver(contextWrapper.getApplicationContext())
                    , getDDIntentFilter());
            // 监听插件安装
            mApplication.registerReceiver(mPackageReceiver = new PackageReceiver(contextWrapper.getApplicationContext())
                    , getIntentFilter());
            mIsRegister = true;
        }
        InitInstalledPlugins();
    }

    public synchronized void addApkTask(AutoPluginData data) {
        logger.info("startToDownloadApk, autoData: {}", data);
        // Does nothing, without any error, when data is null, its URL is empty, or a download is
        // already running. The retry counter is reset for each new task, so earlier MD5 failures
        // do not count against it.
        if (null != data && !TextUtils.isEmpty(data.getApkUrl()) && isAutoAvailable() && !mIsTaskRunning) {
            mIsTaskRunning = true;
            mAutoData = data;
            mCurrentReDownloadTimes = 0;
            startToDownloadApk(data.getApkUrl());
        }
    }

    /**
     * Builds a new DownloadTask each time, including for MD5 retries. The new task replaces the
     * stored reference that destroy cancels.
     */
    private void startToDownloadApk(String url) {
        // download task handle apk
        mApkDownloadTask = new DownloadTask(mContext, url, mStatusListener);
        mApkDownloadTask.execute();
    }

    public boolean isDownloadRunning() {
        return mIsTaskRunning;
    }

    public AutoPluginData getDownloadingAutoData() {
        return mAutoData;
    }

    /**
     * Always returns true, so the check in addApkTask never blocks a download.
     */
    public static boolean isAutoAvailable() {

        boolean retValue = true;
        return retValue;
    }

    /**
     * Returns null for a URL that is not in the map built from the last server list.
     */
    public AutoPluginData getAutoPluginDataByUrl(String apkUrl) {

        return mAutoDataMap.get(apkUrl);
    }

    /**
     * Finds the file by the same directory and file-name rule the download used, and compares its
     * MD5 with the server value without regard to case. mAutoData must still hold the plugin set
     * by addApkTask. On a mismatch the file is deleted first, so a retry starts from an empty file
     * and a final failure leaves no bad APK behind.
     */
    private void checkMd5(String url) {
        String uri = DownloadUtils.getDownloadDir(3)
                + DownloadUtils.getFileName(url);
        String md5sum = Md5Utils.getFileMd5(uri);
        logger.info("----- md5sum: {}", md5sum);
        logger.info("----- server: {}", mAutoData.getMd5());
        if (md5sum.equalsIgnoreCase(mAutoData.getMd5())) {
            mIsTaskRunning = false;
            mAutoData = null;
            if (mIncomingStatusListener != null) {
                mIncomingStatusListener.onFinish(url);
            }
        } else {
            mCurrentReDownloadTimes++;
            FileUtils.deletePath(uri);
            if (mCurrentReDownloadTimes > MAX_REDOWNLOAD_TIMES) {
                mIsTaskRunning = false;
                mAutoData = null;
                if (mIncomingStatusListener != null) {
                    mIncomingStatusListener.onError(url, new DownloadException("check md5 fail: " + url));
                }
            } else {
                startToDownloadApk(url);
            }
        }
    }

    /**
     * Clears the download state, cancels any task, and unregisters both receivers when a service
     * is attached. It then sets the singleton to null so the next getInstance builds a new
     * manager. The static URL map is not cleared here.
     */
    public synchronized void destroy() {
        logger.info("----- AutoManager destroyed !! {}", mAutoData);
        mIsTaskRunning = false;
        mAutoData = null;
        if (null != mApkDownloadTask) {
            mApkDownloadTask.cancel();
            mApkDownloadTask = null;
        }
        if ((null != mAutoService) && mIsRegister) {
            mAutoService.getApplication().unregisterReceiver(mPackageReceiver);
            mAutoService.getApplication().unregisterReceiver(mDDReceiver);
            mIsRegister = false;
        }
        closeActivePlugin();
        sAutoManager = null;
    }

    /**
     * 反查已经安装的插件
     */
    public void InitInstalledPlugins() {
        // Looks at every installed application together with its meta-data. A package counts as a
        // plugin when its name contains this app's package name and its description equals the
        // auto_plugins_description string. For each such package, it maps the package name to the
        // meta-data value stored under the key named by auto_plugin_name_logo. This method only
        // adds entries; removePlugin is what removes them.
        List<ApplicationInfo> listApps = mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo tmpApplicationInfo : listApps) {
            if (tmpApplicationInfo.packageName.contains(mContext.getPackageName()) &&
                    mContext.getString(R.string.auto_plugins_description)
                            .equals(tmpApplicationInfo.loadDescription(mContext.getPackageManager()))) {
                mInstalledPlugins.put(tmpApplicationInfo.packageName,
                        tmpApplicationInfo.metaData.getString(mContext.getString(R.string.auto_plugin_name_logo)));
                logger.debug("ApplicationInfo installed auto plugins :{}:{}:{}", tmpApplicationInfo.metaData.getString(mContext.getString(R.string.auto_plugin_name_logo)));
            }
        }
    }


    /**
     * check the isHadPluginLockScreen
     */
    public boolean hadPluginLockScreen() {
        // Always returns false.
        return false;
    }


    /**
     * 其他平台也有弹窗,需要显示在插件上
     *
     * @param messg              显示的信息
     * @param posBtnName         PositiveButton显示的文本内容
     * @param neuBtnName         NeutralButton显示的文本内容
     * @param nageBtnName        NegativeButton显示的文本内容
     * @param AutoDialogTypeSign dialog类型标记
     * @param listeners
     */
    public void showDialogOnOtherPlatform(String messg, String posBtnName, String neuBtnName, String
            nageBtnName, int AutoDialogTypeSign, final DialogInterface.OnClickListener
                                                  ... listeners) {
        // Sends nothing when no service is attached. Each of the three binder stubs matches a
        // listener by its position: index 0 is positive, 1 is neutral and 2 is negative. A click
        // with no listener at that index is ignored, and the listener gets null as its
        // DialogInterface. A null text leaves that AutoDialogBuildInfo field unchanged.
        if (null != mAutoService) {
            AutoDialogBuildInfo autoDialogBuildInfo = new AutoDialogBuildInfo();
            if (null != messg) {
                autoDialogBuildInfo.message = messg;
            }
            autoDialogBuildInfo.mPosiListener = new IAutoDialogOnClickListener.Stub() {
                @Override
                public void onClick(int dialogId) throws RemoteException {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logger.debug("autoDialogBuildInfo DialogInterface.BUTTON_POSITIVE");
                            if (listeners.length > 0) {
                                listeners[0].onClick(null, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    });
                }
            };
            autoDialogBuildInfo.mNeutListener = new IAutoDialogOnClickListener.Stub() {
                @Override
                public void onClick(int dialogId) throws RemoteException {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logger.debug("autoDialogBuildInfo DialogInterface.BUTTON_NEUTRAL");
                            if (listeners.length > 1) {
                                listeners[1].onClick(null, DialogInterface.BUTTON_NEUTRAL);
                            }
                        }
                    });
                }
            };
            autoDialogBuildInfo.mNageListener = new IAutoDialogOnClickListener.Stub() {
                @Override
                public void onClick(int dialogId) throws RemoteException {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            logger.debug("autoDialogBuildInfo DialogInterface.BUTTON_NEGATIVE");
                            if (listeners.length > 2) {
                                listeners[2].onClick(null, DialogInterface.BUTTON_NEGATIVE);
                            }
                        }
                    });
                }
            };
            if (null != nageBtnName) {
                autoDialogBuildInfo.nageBtnName = nageBtnName;
            }
            if (null != neuBtnName) {
                autoDialogBuildInfo.neuBtnName = neuBtnName;
            }
            if (null != posBtnName) {
                autoDialogBuildInfo.posBtnName = posBtnName;
            }
            // The plugin reads the dialog type from arg1 and the parcelled build info from the
            // "KEY_AUTODIALOG" bundle entry.
            Message message = Message.obtain();
            message.what = AutoConstants.WHAT_AUTOCLIENT_SHOW_DIALOG;
            message.arg1 = AutoDialogTypeSign;
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_AUTODIALOG", autoDialogBuildInfo);
            message.setData(bundle);
            mAutoService.sendMessToPlugin(message);
            logger.debug("showDialogOnOtherPlatform");
        }

    }

    /**
     * A null array sends the alert message with no data bundle. A call with no arguments passes an
     * empty array, which is still placed in the bundle.
     */
    public void showAlertOnOtherPlatform(String... alerMess) {
        if (null != mAutoService) {
            Message message = Message.obtain();
            message.what = AutoConstants.WHAT_AUTOCLIENT_SHOWALERT;
            if ((null != alerMess)) {
                Bundle bundle = new Bundle();
                bundle.putStringArray("KEY_ALERT_MESSGE", alerMess);
                message.setData(bundle);
            }
            mAutoService.sendMessToPlugin(message);
        }
    }

    /**
     * 外顾平台dialog状态转换到插件平台
     *
     * @param blockDialogType
     * @param block
     */
    public void dialogTransfer2AppPlugin(BlockDialogType blockDialogType, boolean block) {
        // Keeps only the latest block flag for each dialog type; a new call replaces the earlier
        // value.
        mDialogBlockStats.put(blockDialogType, block);
    }

    /**
     * pluginDescription  not null
     *
     * @param pluginDescription
     * @return
     */
    public boolean checkPluginIsActive(String pluginDescription) {


        // An empty or unknown description returns false, so a missing key never reaches the
        // unboxing of a null Boolean.
        return (!TextUtils.isEmpty(pluginDescription) && mPluginStat.containsKey(pluginDescription)) ? mPluginStat.get(pluginDescription) : false;

    }

    /**
     * 开关插件显示状态 ，且只能显示一个插件
     */
    public void switchPluginState(String pluginDescription, boolean show) {
        /** 参数错误返回*/
        if (TextUtils.isEmpty(pluginDescription))
            throw new IllegalArgumentException("switchPluginState ArgumentException packageName is Empty");
        // Turning one plugin on turns every other known key off by calling this method again with
        // false. That call only writes to a key that already exists, which is not a structural
        // change to the HashMap, so the loop can go on. For example, with {A:true, B:false},
        // switchPluginState(B, true) leaves {A:false, B:true}.
        if (show) {
            mPluginStat.put(pluginDescription, true);
            Set<Map.Entry<String, Boolean>> pluginStatSet = mPluginStat.entrySet();
            for (Map.Entry<String, Boolean> entry : pluginStatSet) {
                /** 其他插件全关闭*/
                if (!pluginDescription.equals(entry.getKey()))
                    switchPluginState(entry.getKey(), false);
            }
        } else {
            mPluginStat.put(pluginDescription, false);
        }
    }

    /**
     * 移除插件及其状态
     *
     * @param pluginDescription
     */
    public void removePlugin(String pluginDescription) {

        // Removes the string from the active, lock and installed maps, then sets the installed
        // flags again from the last server list. The same string is used as the key in all three
        // maps, and PackageReceiver passes a package name here.
        if (TextUtils.isEmpty(pluginDescription))
            throw new IllegalArgumentException("removePlugin ArgumentException packageName is Empty");
        logger.info("remvoe plugin {}", pluginDescription);
        /** 删除插件数据*/
        mPluginStat.remove(pluginDescription);
        mPluginLockStat.remove(pluginDescription);
        mInstalledPlugins.remove(pluginDescription);
        /** 新安装了的插件按照原来服务器数据的安装状态*/
        matchInstalledPlugins(mAutoPluginDataList);
    }

    /**
     * 获取活跃的插件名称
     *
     * @return
     */
    public String getActivePlugin() {
        // Returns the first key whose value is true. switchPluginState keeps at most one true
        // value, so this is the active plugin. It returns null when none is active.
        Set<Map.Entry<String, Boolean>> pluginStatSet = mPluginStat.entrySet();
        for (Map.Entry<String, Boolean> entry : pluginStatSet) {
            if (entry.getValue()) {
                return entry.getKey();
            }
        }
        return null;
    }

    public void closeActivePlugin() {
        getActivePlugin();
    }

    /**
     * 显示插件的锁屏界面
     */
    public boolean showLockScreen() {

        // Sends the lock-screen message only when a plugin is active, that plugin's lock flag is
        // true, and a service is attached. The return value says whether the message was sent.
        String activePlugin = getActivePlugin();
        if (!TextUtils.isEmpty(activePlugin)) {

            Set<Map.Entry<String, Boolean>> pluginLockStatSet = mPluginLockStat.entrySet();
            for (Map.Entry<String, Boolean> entry : pluginLockStatSet) {

                if (activePlugin.equals(entry.getKey()) && mPluginLockStat.get(entry.getKey())
                        && null != mAutoService) {
                    Message message = Message.obtain();
                    message.what = AutoConstants.WHAT_AUTOCLIENT_SHOULD_LOCKSCREEN;
                    mAutoService.sendMessToPlugin(message);
                    logger.debug("showLockScreen true");
                    return true;
                }
            }
        }
        logger.debug("showLockScreen false");
        return false;
    }

    /**
     * 开关插件锁屏状态
     *
     * @param pluginDescription 锁屏状态的设置只针对当前激活的插件
     * @param lockScreen
     */
    public void switchPluginLockState(String pluginDescription, boolean lockScreen) {
        /** 参数错误返回*/
        if (TextUtils.isEmpty(pluginDescription))
            throw new IllegalArgumentException("switchPluginState ArgumentException packageName is Empty");

        /** 对处于活跃状态的插件才进行锁屏设置*/
        if (pluginDescription.equals(getActivePlugin())) {
            // Calls for any plugin other than the active one are ignored without any error.
            // Setting the lock to true clears every other entry through setValue, so at most one
            // plugin is locked.
            if (lockScreen) {
                mPluginLockStat.put(pluginDescription, true);
                Set<Map.Entry<String, Boolean>> pluginLockStatSet = mPluginLockStat.entrySet();
                for (Map.Entry<String, Boolean> entry : pluginLockStatSet) {
                    /** 其他插件锁屏全关闭*/
                    if (!pluginDescription.equals(entry.getKey()))
                        entry.setValue(false);
                }
            } else {
                mPluginLockStat.put(pluginDescription, false);
            }
        }
    }

    /**
     * Builds an intent that carries the given action and the package name under the "packageName"
     * extra.
     */
    public static Intent generateIntent(String action, String packageName) {
        Intent intent = new Intent(action);
        intent.putExtra("packageName", packageName);
        return intent;
    }

    /**
     * If either the list or its data list is null, a warning is logged and nothing changes. While
     * a plugin is active, the new list must have an entry whose package name equals the active
     * key. Otherwise an exception is thrown, and the old list and URL map stay as they were.
     */
    public void setmAutoPluginDataList(AutoPluginDataList mAutoPluginDataList) throws Exception {

        if ((null != mAutoPluginDataList) && (null != mAutoPluginDataList.getDataList())) {
            String activePlugin = getActivePlugin();

            if (!TextUtils.isEmpty(activePlugin)) {
                boolean sameResourceAsActive = false;
                for (AutoPluginData pluginData : mAutoPluginDataList.getDataList()) {
                    if (activePlugin.equals(pluginData.getPackageName())) {
                        sameResourceAsActive = true;
                        break;
                    }
                }
                if (sameResourceAsActive) {
                    matchInstalledPlugins(mAutoPluginDataList);
                } else {
                    /** 现在激活的插件中并没有包含在新服务器数据中*/
                    throw new Exception("new AutoPluginDataList didn't had the activePlugin ");
                }
            } else {
                matchInstalledPlugins(mAutoPluginDataList);
            }
        } else {
            logger.warn("setmAutoPluginDataList mAutoPluginDataList ==null");
        }
    }

    public AutoPluginDataList getmAutoPluginDataList() {
        return mAutoPluginDataList;
    }

    /**
     * A null list leaves everything as it was. Otherwise the URL map is cleared and rebuilt, each
     * entry's installed flag is set from mInstalledPlugins, and the list is kept as the current
     * one. If two entries share a URL, the later one replaces the earlier one in the map.
     */
    private void matchInstalledPlugins(AutoPluginDataList mAutoPluginDataList) {

        if (null != mAutoPluginDataList) {
            mAutoDataMap.clear();
            for (AutoPluginData tmpPluginData : mAutoPluginDataList.getDataList()) {
                if (mInstalledPlugins.containsKey(tmpPluginData.getPackageName())) {
                    tmpPluginData.setInstalled(true);
                } else {
                    tmpPluginData.setInstalled(false);
                }
                mAutoDataMap.put(tmpPluginData.getApkUrl(), tmpPluginData);
            }
            this.mAutoPluginDataList = mAutoPluginDataList;
        }
    }

    /**
     * Stores the DownloadManager id so the completion broadcast can be matched. A new call
     * replaces the id, so only the most recent download is installed.
     */
    public void ddApkByddManager(String url) {
        mDownloadId = AutoUtils.initiateDownloadTask(mContext, url);
    }

    /**
     * The "package" data scheme is needed for the package added, removed and replaced broadcasts
     * to match this filter.
     */
    private static IntentFilter getIntentFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addDataScheme("package");
        return intentFilter;
    }

    /**
     * Matches DownloadManager completion broadcasts. This filter is the one used for the receiver
     * that handles downloads.
     */
    private static IntentFilter getDDIntentFilter() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        return intentFilter;
    }

    /**
     * Keys for mDialogBlockStats, set through dialogTransfer2AppPlugin.
     */
    public enum BlockDialogType {
        Dialog3G,
        Dialog3GOffline,
        RetryDialog
    }

    /** 插件的下载 更新广播*/
    private class PackageReceiver extends BroadcastReceiver {

        /**
         * Holds the application context given in init. It is used to reach the DownloadManager
         * service and to install the downloaded file.
         */
        private Context mContext;

        public PackageReceiver(Context context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context arg0, Intent intent) {

            if (null != intent) {
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                    //安装新的应用
                    long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // A missing extra gives 0, and 0 is rejected, so only the id stored by
                    // ddApkByddManager leads to an install.
                    if ((0 != downloadApkId) && (downloadApkId == mDownloadId)) {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(mDownloadId);
                        DownloadManager downloadManager = (DownloadManager) (mContext.getSystemService(Context.DOWNLOAD_SERVICE));
                        Cursor cursor = downloadManager.query(query);

                        // An empty cursor skips the install, and the cursor is closed in either
                        // case.
                        if (cursor.moveToFirst()) {
                            int fileUriIdx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                            // getColumnIndex returns -1 when the column is missing, and in that
                            // case the user sees a toast instead.
                            if (fileUriIdx >= 0) {
                                String fileUri = cursor.getString(fileUriIdx);
                                logger.debug("file uri {}", fileUri);
                                try {
                                    // If the install fails, the exception is only printed and the
                                    // receiver goes on.
                                    AutoUtils.install(mContext, Uri.parse(fileUri));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                ToastUtil.showToast(mContext, R.string.tip_downloadplugin, Toast.LENGTH_LONG);
                            }

                        }
                        cursor.close();
                    }
                } else {
                    // The data string has the form "package:<name>", so removing the prefix leaves
                    // the bare package name.
                    String packageName = intent.getDataString().substring("package:".length());
                    if (!TextUtils.isEmpty(packageName)) {
                        boolean effect2me = false;
                        // The receiver acts only on packages that appear in the last server list.
                        // Changes to any other package are ignored.
                        if ((null != mAutoPluginDataList) && !ListUtils.isEmpty(mAutoPluginDataList.getDataList())) {

                            List<AutoPluginData> listPlugins = mAutoPluginDataList.getDataList();

                            for (AutoPluginData tmpPluginData : listPlugins) {

                                if (tmpPluginData.getPackageName().equals(packageName)) {
                                    effect2me = true;
                                    break;
                                }
                            }
                            if (effect2me) {
                                logger.info("onReceiver: packName-> {}", packageName);
                                // When a package is added, installed apps are scanned again and
                                // the installed flags reset before the add event is posted. A
                                // replaced package only posts its event. A removed package first
                                // drops its flags through removePlugin.
                                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                                    InitInstalledPlugins();
                                    matchInstalledPlugins(mAutoPluginDataList);
                                    EventBus.getDefault().post(new PluginParamEvent(packageName, AutoManager.PLUGIN_INSTALL_ADD));
                                } else if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
                                    EventBus.getDefault().post(new PluginParamEvent(packageName, AutoManager.PLUGIN_INSTALL_REPLACE));
                                } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {

                                    /** 删除插件数据*/
                                    AutoManager managerInstance = getInstance(mContext);
                                    managerInstance.removePlugin(packageName);
                                    EventBus.getDefault().post(new PluginParamEvent(packageName, AutoManager.PLUGIN_INSTALL_REMOVE));
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
