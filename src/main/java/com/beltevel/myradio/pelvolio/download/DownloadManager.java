/*
 * Coordinates program downloads by keeping at most one program item active, handing its picture
 * and audio URLs to a bound download service, and saving state changes through the download list
 * manager. Service status callbacks come in through a listener installed when the binder connects;
 * they update the active item and then advance to the next candidate or pause. Public task
 * operations change stored item state and then start the next candidate or clear the active item.
 * Progress and UI listeners kept in a callback holder are told of each step, and error codes are
 * posted to a handler that shows a toast.
 */
package com.beltevel.myradio.pelvolio.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.ListenSetting;
import com.beltevel.myradio.pelvolio.dao.NetworkMonitor;
import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.download.model.DownloadStatus;
import com.beltevel.myradio.pelvolio.download.model.PlayItemEntry;
import com.beltevel.myradio.pelvolio.home.NetworkManager;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.ToastUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadManager implements IDownloadManager {

    private static final Logger logger = LoggerFactory.getLogger(DownloadManager.class);

    public static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Volatile so that the double-checked lock in getInstance never publishes a partly built
     * instance.
     */
    private static volatile DownloadManager sInstance = null;

    private Context mContext;
    private DownloadListManager mDownloadListManager;
    /**
     * Null until onServiceConnected runs, because binding completes asynchronously; every service
     * call checks it first.
     */
    private DownloadService.DownloadServiceBinder mDownloadManagerService;
    private boolean mIsInited = false;
    private boolean mIsServiceBinded = false;

    /**
     * The one program now handed to the service, or null when idle. Service events are matched
     * against its play URL, and each path that ends or drops its task sets it back to null before
     * asking for the next candidate.
     */
    private DownloadItem mDownloadingProgramItem;
    private NetworkMonitor mNetworkMonitor;

    private DownloadCallbackHolder mCallbackHolder = new DownloadCallbackHolder();

    private static final int DOWNLOADING_TYPE_PROGRAM = 1;
    private static final int DOWNLOADING_TYPE_OTHER = -1;

    /**
     * Installed on the service once connected; each callback forwards to a synchronized handler
     * below, so service events are serialized with the public task methods.
     */
    private AsyncFileDownloader.DownloadStatusListener mStatusListener = new AsyncFileDownloader.DownloadStatusListener() {

        @Override
        public void updateTotalSize(String url, long totalSize) {
            onDownloadTaskUpdateTotalSize(url, totalSize);
        }

        @Override
        public void updateProgress(String url, long size) {
            onDownloadTaskUpdateProgress(url, size);
        }

        @Override
        public void onStop(String url) {
            onDownloadTaskStop(url);
        }

        @Override
        public void onStart(String url) {
            onDownloadTaskStart(url);
        }

        @Override
        public void onFinish(String url) {
            onDownloadTaskFinish(url);
        }

        @Override
        public void onError(String url, DownloadException exception) {
            onDownloadTaskError(url, exception);
        }
    };

    private ServiceConnection mDownloadManagerServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.info("DownloadManagerServiceConnection connected");
            // Installs the status listener only now, since no service exists before this point to
            // receive it.
            mDownloadManagerService = (DownloadService.DownloadServiceBinder) service;
            setDownloadStatusListener(mStatusListener);
            mIsServiceBinded = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.info("DownloadManagerServiceConnection disconnected");
            mDownloadManagerService = null;
            mIsServiceBinded = false;
        }
    };

    private NetworkMonitor.OnNetworkStatusChangedListener mOnNetworkStatusChangeListener = new NetworkMonitor.OnNetworkStatusChangedListener() {

        @Override
        public void onStatusChanged(int newStatus, int oldStatus) {
            logger.info("NetworkMonitor: newStatus : {}, oldStatus: {}", newStatus, oldStatus);
            // 2 and 1 are connected states, 0 means no network
            if (newStatus == 2) {
                onNetworkConnected();
            } else if (newStatus == 1) {
                onNetworkConnected();
            } else if (newStatus == 0) {
                onNetworkDisconnected();
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so messages run on the looper of the
     * thread that built the manager rather than on the thread reporting the error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.info("handler, receive msg code : {}", msg.what);
            // msg.what is a DownloadException error code
            switch (msg.what) {
                // Codes with no case here show no toast.
                case 3:
                case 4:
                    showToast(R.string.no_network);
                    break;
                case 5:
                    showToast(R.string.offline_error_no_sdcard);
                    break;
                case 6:
                    showToast(R.string.no_network);
                    break;
                case 7:
                    showToast(R.string.no_network);
                    break;
                case 8:
                    showToast(R.string.offline_error_server_resource_not_found);
                    break;
                case 9:
                    showToast(R.string.offline_error_space_not_enough);
                    break;
                case 256:
                    showToast(R.string.offline_error_unknown);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs setup in a guarded block and still marks the instance as initialized if a step throws,
     * so later calls may find mDownloadListManager or mNetworkMonitor null.
     */
    private DownloadManager(Context context) {
        logger.info("----- init DownloadDbManager");
        mContext = context;

        try {
            mDownloadListManager = DownloadListManager.getInstance(mContext);
            bindDownloadService();
            mNetworkMonitor = NetworkMonitor.getInstance(mContext);
            mNetworkMonitor.registerNetworkStatusChangeListener(mOnNetworkStatusChangeListener);

            // isAutoStartOnAppStart returns false, so this resume does not run from here.
            if (isAutoStartOnAppStart(mContext)) {
                resumeDownloadTaskForRadioAndProgram();
            }
        } catch (Exception e) {
            logger.error("----- init DownloadDbManager error: {}", e);
        }
        mIsInited = true;
    }

    /**
     * Only the context given on the first call is kept; later calls return the existing instance
     * whatever context they pass.
     */
    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Unbinds only when a connection was reported, and clears mIsInited so a second call does
     * nothing.
     */
    public synchronized void destroy() {
        if (mIsInited) {
            if (mIsServiceBinded) {
                unBindDownloadService();
            }

            if (mNetworkMonitor != null) {
                mNetworkMonitor.removeNetworkStatusChangeListener(mOnNetworkStatusChangeListener);
            }

            mIsInited = false;
            logger.info("----- DownloadManager destroyed !!");
        }
    }

    private synchronized void onDownloadTaskUpdateTotalSize(String url, long totalSize) {
        logger.info("StatusListener:onDownloadTaskUpdateTotalSize, url: {}; totalSize:{}", url, totalSize);
        // Only play URL events match the active program, so the picture URL's size is not
        // recorded; the total size is saved to the database while progress is kept only in memory.
        if (getDownloadingTypeByUrl(url) == DOWNLOADING_TYPE_PROGRAM) {
            mDownloadingProgramItem.setTotalSize(totalSize);
            mDownloadListManager.updateProgramItemInDb(mDownloadingProgramItem);
        }
    }

    private synchronized void onDownloadTaskUpdateProgress(String url, long downloadedSize) {
        logger.info("StatusListener:onDownloadTaskUpdateProgress, url: {}; size:{}", url, downloadedSize);
        if (getDownloadingTypeByUrl(url) == DOWNLOADING_TYPE_PROGRAM) {
            mDownloadingProgramItem.setDownloadedSize(downloadedSize);
        }
        // Called for every URL; for a URL that does not match the active item the audio id passed
        // on is the empty string.
        mCallbackHolder.onUpdateProgress(getAudioIdByUrl(url), downloadedSize);
    }

    private synchronized void onDownloadTaskStart(String url) {
        logger.info("StatusListener:onDownloadTaskStart, url:{} ", url);
        mCallbackHolder.onStart(getAudioIdByUrl(url));
    }

    private synchronized void onDownloadTaskStop(String url) {
        logger.info("StatusListener:onDownloadTaskStop, url: {}", url);
    }

    private synchronized void onDownloadTaskFinish(String url) {
        logger.info("StatusListener:onDownloadTaskFinish, url: {}", url);

        // The type and audio id are read before the active item is cleared, because afterwards
        // getAudioIdByUrl would return the empty string and listeners would not learn which item
        // finished.
        int downloadingType = getDownloadingTypeByUrl(url);
        String audioId = getAudioIdByUrl(url);
        if (downloadingType == DOWNLOADING_TYPE_PROGRAM) {
            mDownloadListManager.updateProgramItemState(mDownloadingProgramItem.getAudioId(), 256);
            mDownloadingProgramItem.setDownloadStatus(DownloadStatus.STATUS_FINISHED);
            mDownloadingProgramItem = null;
            // Starts the next candidate inside the same lock, so a finished item is immediately
            // followed by the next one.
            startDownloadProgram();
        }

        mCallbackHolder.onFinish(audioId);
    }

    private synchronized void onDownloadTaskError(String url, DownloadException exception) {
        logger.warn("StatusListener:onDownloadTaskError, url: {} ; exception: {}", url, exception.toString());

        // Send msg code to handler to show toast.
        int code = exception.getCode();
        // The code becomes the message's what value, which the handler turns into a toast.
        mHandler.sendEmptyMessage(code);

        boolean isNeedPauseAllDownload = false;
        // Codes 3, 4, 5 and 9 pause every program download; any other code pauses only the active
        // item and moves on to the next.
        switch (code) {
            case 3:
            case 4:
            case 5:
            case 9:
                isNeedPauseAllDownload = true;
                break;
            default:
                break;
        }
        String audioId = getAudioIdByUrl(url);
        if (isNeedPauseAllDownload) {
            pauseAllDownloadTaskForRadioAndProgram();
        } else {
            int downloadingType = getDownloadingTypeByUrl(url);
            // For a URL other than the active play URL, such as the picture URL, the type is not
            // the program type and nothing is paused.
            pauseDownloadingItemAndStartNextOnError(downloadingType);
        }

        mCallbackHolder.onError(audioId, exception);
    }

    private void setDownloadStatusListener(AsyncFileDownloader.DownloadStatusListener listener) {
        if (mDownloadManagerService != null) {
            try {
                mDownloadManagerService.setDownloadStatusListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void bindDownloadService() {
        try {
            // BIND_AUTO_CREATE creates the service if it is not running; the binder arrives later
            // in onServiceConnected.
            mContext.bindService(new Intent(mContext, DownloadService.class), mDownloadManagerServiceConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unBindDownloadService() {
        try {
            if (mDownloadManagerServiceConnection != null && mContext != null) {
                mContext.unbindService(mDownloadManagerServiceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public synchronized void addProgramTask(DownloadItem item, AddDownloadTaskListener listener) {
        // Returns without calling the listener when the item is null or empty or storage is not
        // available, so the caller gets neither success nor failure.
        if (item == null || item.isEmpty() || !isDownloadAvailable()) {
            return;
        }
        logger.info("addProgramTask, audioId:: {}", item.getAudioId());
        // The listener is stored before the add so that onAddSuccess or onAddFail reaches this
        // caller.
        mCallbackHolder.setAddDownloadTaskListener(listener);
        boolean result = mDownloadListManager.addProgramTask(item);
        if (result) {
            mCallbackHolder.onAddSuccess();
        } else {
            mCallbackHolder.onAddFail();
        }
        // Does not start a download directly; it installs a network check listener that starts one
        // when the network is reported usable.
        checkToStartDownloadProgram();
    }

    @Override
    public synchronized void startProgramTask(String audioId) {
        if (TextUtils.isEmpty(audioId)) {
            return;
        }
        logger.info("startProgramTask, audioId: {}", audioId);
        // Only when the stored state changes does it go on to the network check that may start the
        // download.
        boolean result = mDownloadListManager.updateProgramItemState(audioId, 1);
        if (result) {
            checkToStartDownloadProgram();
        }
    }

    @Override
    public synchronized void pauseProgramTask(String audioId) {
        if (TextUtils.isEmpty(audioId)) {
            return;
        }
        logger.info("pauseProgramTask, audioId: {}", audioId);
        // Writes the same state value that pauseAllProgramTask and the error path use for pausing.
        boolean result = mDownloadListManager.updateProgramItemState(audioId, 3);
        if (result) {
            if (!TextUtils.isEmpty(audioId) && mDownloadingProgramItem != null) {
                PlayItemEntry playItem = mDownloadingProgramItem.getPlayItemEntry();
                // Only the active item's service task is dropped; pausing any other id just
                // changes its stored state before the next candidate is requested.
                if (audioId.equals(playItem.getAudioId())) {
                    pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
                    mDownloadingProgramItem = null;
                }
            }
            // Runs on every successful pause; it does nothing when another item is still active.
            startDownloadProgram();
        }
    }

    @Override
    public synchronized void pauseAllProgramTask() {
        logger.info("pauseAllProgramTask");
        // Changes stored state before dropping the active task, so startDownloadProgram in a later
        // callback does not pick the paused items again through the candidate query.
        mDownloadListManager.updateAllDownloadingProgramsState(3);
        pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
        mDownloadingProgramItem = null;
    }

    @Override
    public synchronized void deleteProgramTasks(List<String> programItems) {
        if (ListUtils.isEmpty(programItems)) {
            return;
        }
        logger.info("deleteProgramTasks, count: {}", programItems.size());
        // Rows are removed first; the active task is then dropped only if its audio id is in the
        // list, and the next candidate starts.
        mDownloadListManager.deleteAllProgramTask(programItems);

        // Stop downloading if this program task is being downloaded
        if (mDownloadingProgramItem != null) {
            String downloadAudioId = mDownloadingProgramItem.getPlayItemEntry().getAudioId();
            if (programItems.contains(downloadAudioId)) {
                pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
                mDownloadingProgramItem = null;
                startDownloadProgram();
            }
        }
        mCallbackHolder.onDelete();
    }

    /**
     * Replaces whatever offline network check listener was set earlier. Both callbacks lock on
     * this manager because they run outside the synchronized caller.
     */
    private void checkToStartDownloadProgram() {
        if (NetworkManager.getInstance() != null) {
            NetworkManager.getInstance().setOfflineNetowrkCheckListener(new NetworkManager.INetworkCheckListener() {
                @Override
                public void onNetworkStateEnable() {
                    synchronized (DownloadManager.this) {
                        startDownloadProgram();
                    }
                }

                @Override
                public void onNetworkStateDisable() {
                    synchronized (DownloadManager.this) {
                        onNetworkDisable();
                    }
                }
            });
        }
    }

    /**
     * Does nothing while an item is active. The candidate is kept as active even when the binder
     * is not yet connected, so no other candidate is fetched until that item is cleared.
     */
    private void startDownloadProgram() {
        if (mDownloadingProgramItem == null) {
            mDownloadingProgramItem = mDownloadListManager.getNextCandidateProgram();
            if (mDownloadingProgramItem == null || mDownloadingProgramItem.isEmpty()) {
                return;
            }
            logger.info("getNextCandidateProgram, audioId:  {}", mDownloadingProgramItem.getAudioId());
            try {
                if (mDownloadManagerService != null) {
                    // The picture URL is started before the play URL; only the play URL is later
                    // matched in callbacks.
                    mDownloadManagerService.startTask(mDownloadingProgramItem.getPicUrl());
                    mDownloadManagerService.startTask(mDownloadingProgramItem.getPlayUrl());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes only the play URL task in the service; the caller must clear mDownloadingProgramItem
     * afterwards.
     */
    private void pauseCurrentDownloadingItemTask(int type) {
        PlayItemEntry playItem = null;
        if (type == DOWNLOADING_TYPE_PROGRAM && mDownloadingProgramItem != null) {
            playItem = mDownloadingProgramItem.getPlayItemEntry();
        }
        try {
            if (playItem != null) {
                if (mDownloadManagerService != null) {
                    mDownloadManagerService.deleteTask(playItem.getPlayUrl());
                }
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Callers pass the program type only when the URL matched the active item, so
     * mDownloadingProgramItem is non-null here.
     */
    private void pauseDownloadingItemAndStartNextOnError(int type) {
        if (type == DOWNLOADING_TYPE_PROGRAM) {
            mDownloadListManager.updateProgramItemState(mDownloadingProgramItem.getAudioId(), 3);
            mDownloadingProgramItem.setDownloadStatus(DownloadStatus.STATUS_PAUSE);
            pauseCurrentDownloadingItemTask(DOWNLOADING_TYPE_PROGRAM);
            mDownloadingProgramItem = null;
            startDownloadProgram();
        }
    }

    @Override
    public synchronized void registeProgressUpdateListener(ProgressUpdateListener listener) {
        mCallbackHolder.registeProgressUpdateListener(listener);
    }


    @Override
    public synchronized void unRegisteProgressUpdateListener(ProgressUpdateListener listener) {
        mCallbackHolder.unRegisteProgressUpdateListener(listener);
    }

    @Override
    public synchronized void registeUserInterfaceRefreshListener(UserInterfaceRefreshListener listener) {
        mCallbackHolder.registeUserInterfaceRefreshListener(listener);
    }


    @Override
    public synchronized void unRegisteUserInterfaceRefreshListener(UserInterfaceRefreshListener listener) {
        mCallbackHolder.unRegisteUserInterfaceRefreshListener(listener);
    }

    public synchronized void setAddDownloadTaskListener(AddDownloadTaskListener listener) {
        mCallbackHolder.setAddDownloadTaskListener(listener);
    }


    /**
     * Returns the empty string for any URL that does not match the active program's play URL.
     */
    private String getAudioIdByUrl(String url) {
        String audioId = "";
        int downloadingType = getDownloadingTypeByUrl(url);
        switch (downloadingType) {
            case DOWNLOADING_TYPE_PROGRAM:
                audioId = mDownloadingProgramItem.getAudioId();
                break;

            default:
                break;
        }
        return audioId;
    }

    /**
     * The program type is returned only when the active item exists, is not empty and its play URL
     * equals the given URL; callers rely on this to know the active item is non-null.
     */
    private int getDownloadingTypeByUrl(String url) {
        int type = DOWNLOADING_TYPE_OTHER;
        if (!TextUtils.isEmpty(url) && mDownloadingProgramItem != null && !mDownloadingProgramItem.isEmpty()
                && url.equals(mDownloadingProgramItem.getPlayUrl())) {
            type = DOWNLOADING_TYPE_PROGRAM;
        }
        return type;
    }


    private void resumeDownloadTaskForRadioAndProgram() {
        startDownloadProgram();
    }

    private void pauseAllDownloadTaskForRadioAndProgram() {
        pauseAllProgramTask();
    }

    private void onNetworkDisconnected() {
        logger.info("NetworkMonitor: onNetworkDisconnected");
    }

    private void onNetworkConnected() {
        logger.info("NetworkMonitor: onNetworkConnected");
        // isAutoStartOnNetworkConnect returns false, so this method returns here before any
        // resume. The branches below would resume on Wi-Fi only when 3G offline download is off,
        // and on any connection otherwise.
        if (!isAutoStartOnNetworkConnect(mContext)) {
            return;
        } else if (isDownloadOnlyOnWifi(mContext)) {
            if (NetworkUtil.isWifiConnected(mContext)) {
                resumeDownloadTaskForRadioAndProgram();
            }
        } else {
            resumeDownloadTaskForRadioAndProgram();
        }
    }

    /**
     * Called under the manager's lock from the network check listener; listeners receive an empty
     * audio id and an exception built from an empty string.
     */
    private void onNetworkDisable() {
        pauseAllDownloadTaskForRadioAndProgram();
        mCallbackHolder.onError("", new DownloadException(""));
    }

    private void showToast(int resId) {
        ToastUtil.showToast(mContext, resId, Toast.LENGTH_SHORT);
    }

    public static boolean isAutoStartOnNetworkConnect(Context context) {
        return false;
    }

    public static void setAutoStartOnNetworkConnect(Context context, boolean auto) {
    }

    public static boolean isAutoStartOnAppStart(Context context) {
        return false;
    }

    public static void setAutoStartOnAppStart(Context context, boolean auto) {
    }

    public static boolean isDownloadOnlyOnWifi(Context context) {
        // Wi-Fi only is the inverse of the 3G offline setting: when that setting is off, downloads
        // need Wi-Fi.
        return !ListenSetting.is3gOfflineOn(context);
    }

    /**
     * False when the constructor failed to get the list manager; otherwise it depends on the SD
     * card space check.
     */
    public boolean isDownloadAvailable() {
        if (mDownloadListManager == null) {
            return false;
        }
        return DownloadFileUtil.isSDCardSpaceEnough4Offline();
    }
}
