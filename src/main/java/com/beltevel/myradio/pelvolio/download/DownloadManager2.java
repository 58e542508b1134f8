/*
 * Drives the actual downloads by taking one current item at a time from DownloadListManager and
 * handing its picture and play URLs to DownloadService through the bound binder. The service
 * reports back by URL through downloadCallback, and each report is matched against the current
 * item's play URL, reflected into the list manager and passed on to the DownloadDispatcher
 * listeners. When an item finishes, fails or is paused, currentItem is cleared and
 * prepareNextDownload polls the next pending one. The public methods that touch currentItem or
 * binder, the task callbacks and onServiceConnected all lock the instance; error codes also become
 * toasts through messageHandler.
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
import com.beltevel.myradio.pelvolio.home.NetworkChecker;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.ToastUtil;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Download status values: 1 waiting, 2 downloading, 3 paused, 256 finished
public class DownloadManager2 implements DownloadManagerApi {

    private static final Logger logger = LoggerFactory.getLogger(DownloadManager2.class);
    public static final String TAG = DownloadManager2.class.getSimpleName();
    private static volatile DownloadManager2 instance;
    private Context context;

    private DownloadListManager listManager;
    private DownloadService.ServiceBinder binder;
    private NetworkMonitor networkMonitor;
    /**
     * Fans events out to the registered progress and status listeners, and receives the
     * TaskAddCallback of the latest add call through setController.
     */
    private DownloadDispatcher listeners;
    private boolean initialized = false;
    /**
     * Set from bindService's result and again on connection; destroy unbinds only when it is true.
     */
    private boolean bound = false;

    /**
     * The single item being downloaded or about to be; service callbacks are matched against its
     * play URL, and null lets the next poll start another item.
     */
    private DownloadItem currentItem;

    /**
     * Double-checked creation; the first caller's context is the one kept.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    instance = new DownloadManager2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Binding is asynchronous, so binder stays null until onServiceConnected. Until then
     * prepareNextDownload can poll an item, marking it downloading; onServiceConnected starts it.
     * initialized becomes true even if setup threw.
     */
    private DownloadManager2(Context context) {
        logger.info("----- init DownloadDbManager");
        this.listeners = new DownloadDispatcher();
        this.context = context;
        try {
            this.listManager = DownloadListManager.getInstance(this.context);
            bindDownloadService();
            networkMonitor = NetworkMonitor.getInstance(this.context);
            networkMonitor.registerNetworkStatusChangeListener(networkListener);
            if (isStorageReady(this.context)) {
                resumeDownload();
            }
        } catch (Exception e) {
            logger.error("----- init DownloadDbManager error: {}", e);
        }
        initialized = true;
    }

    /**
     * Runs once per initialisation. Unbinding cancels the running task, so unfinished items are
     * paused first (as a restart restores them); the instance is cleared so the next getInstance
     * binds the service again.
     */
    public synchronized void destroy() {
        if (initialized) {
            pauseAllProgramTasks();
            instance = null;
            if (bound) {
                unbindDownloadService();
            }
            if (networkMonitor != null) {
                networkMonitor.removeNetworkStatusChangeListener(networkListener);
            }
            initialized = false;
            logger.info("----- DownloadManager destroyed !!");
        }
    }

    /**
     * Each callback forwards to a synchronized method, so reports from the service are serialized
     * with the public API and see a consistent currentItem.
     */
    private DownloadTask.TaskStatusListener downloadCallback
            = new DownloadTask.TaskStatusListener() {
        @Override
        public void updateTotalSize(String url, long totalSize) {
            onTotalSizeUpdated(url, totalSize);
        }

        @Override
        public void updateProgress(String url, long downloadedSize) {
            onProgressUpdated(url, downloadedSize);
        }

        @Override
        public void onStart(String url) {
            onTaskStarted(url);
        }

        @Override
        public void onStop(String url) {
            onTaskStopped(url);
        }

        @Override
        public void onFinish(String url) {
            onTaskFinished(url);
        }

        @Override
        public void onError(String url, DownloadException exception) {
            onTaskError(url, exception);
        }
    };

    private synchronized void onTotalSizeUpdated(String url, long totalSize) {
        logger.info("StatusListener:onDownloadTaskUpdateTotalSize, url: {}; totalSize:{}",
                url, totalSize);
        // Only the play URL's total size is stored and persisted; reports for the picture URL, or
        // for an item that is no longer current, are ignored.
        if (getDownloadingType(url) == 1) {
            currentItem.setTotalSize(totalSize);
            listManager.updateItem(currentItem);
        }
    }

    private synchronized void onProgressUpdated(String url, long downloadedSize) {
        logger.info("StatusListener:onDownloadTaskUpdateProgress, url: {}; size:{}",
                url, downloadedSize);
        // Progress is kept only in memory; on restore, DownloadListManager rebuilds it from the
        // file size.
        if (getDownloadingType(url) == 1) {
            currentItem.setDownloadedSize(downloadedSize);
        }
        // Listeners hear progress for every URL; for the picture URL or a stale URL the id is the
        // empty string.
        listeners.notifyProgress(getAudioIdByUrl(url), downloadedSize);
    }

    private synchronized void onTaskStarted(String url) {
        logger.info("StatusListener:onDownloadTaskStart, url:{} ", url);
        listeners.notifyStarted(getAudioIdByUrl(url));
    }

    private synchronized void onTaskStopped(String url) {
        logger.info("StatusListener:onDownloadTaskStop, url: {}", url);
    }

    private synchronized void onTaskFinished(String url) {
        logger.info("StatusListener:onDownloadTaskFinish, url: {}", url);
        // Both values are read before currentItem is cleared, because afterwards getAudioIdByUrl
        // would see no item, or the next one, and return the empty string.
        int downloadingType = getDownloadingType(url);
        String audioId = getAudioIdByUrl(url);
        // Only the play URL finishing completes the item; the picture URL finishing just notifies
        // listeners with an empty id.
        if (downloadingType == 1) {
            listManager.updateStatus(currentItem.getAudioId(),
                    DownloadStatus.STATUS_FINISHED);
            currentItem.setDownloadStatus(DownloadStatus.STATUS_FINISHED);
            currentItem = null;
            // The finished item no longer counts as running, so polling can hand out the next
            // pending item.
            prepareNextDownload();
        }
        listeners.notifyFinished(audioId);
    }

    private synchronized void onTaskError(String url, DownloadException exception) {
        logger.warn("StatusListener:onDownloadTaskError, url: {} ; exception: {}",
                url, exception.toString());
        int code = exception.getCode();
        // The code is posted for a toast before any pausing, whichever branch follows.
        messageHandler.sendEmptyMessage(code);
        boolean isNeedPauseAllDownload = false;
        // Codes 3, 4, 5 and 9 stop every download. Other codes, such as 8, pause only the current
        // item when the URL is its play URL, and then the next pending item starts. Codes 6 and 7
        // show the no-network toast but do not pause everything.
        switch (code) {
            case 3:
            case 4:
                isNeedPauseAllDownload = true;
                break;
            case 5:
                isNeedPauseAllDownload = true;
                break;
            case 9:
                isNeedPauseAllDownload = true;
                break;
            default:
                break;
        }
        if (isNeedPauseAllDownload) {
            pauseAll();
        } else {
            int downloadingType = getDownloadingType(url);
            pauseCurrentTask(downloadingType);
        }
        listeners.notifyError(getAudioIdByUrl(url), exception);
    }

    /**
     * Does nothing while the binder is null; onServiceConnected calls it once the binder arrives.
     */
    private void registerCallback(DownloadTask.TaskStatusListener listener) {
        if (binder != null) {
            try {
                binder.setStatusListener(listener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * bound takes bindService's return value; if the call throws, bound stays false and no binder
     * ever arrives to start tasks.
     */
    private void bindDownloadService() {
        try {
            bound = context.bindService(new Intent(context, DownloadService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unbindDownloadService() {
        try {
            if (serviceConnection != null && context != null) {
                context.unbindService(serviceConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logger.info("DownloadManagerServiceConnection connected");
            // Locked with the manager so a connection that arrives during another call cannot race
            // over binder and currentItem.
            synchronized (DownloadManager2.this) {
                binder = (DownloadService.ServiceBinder) service;
                registerCallback(downloadCallback);
                bound = true;
                // Starts the item polled before the binder existed, picture first and then the
                // play URL.
                if (currentItem != null) {
                    try {
                        binder.startTask(currentItem.getPicUrl());
                        binder.startTask(currentItem.getPlayUrl());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.info("DownloadManagerServiceConnection disconnected");
            // Not locked, and bound is left true, so destroy still unbinds; later starts are
            // skipped until a binder is set again.
            binder = null;
        }
    };

    public synchronized void addProgramTask(DownloadItem item,
                                            TaskAddCallback listener) {
        // An item with an invalid play item, or one added when isReady fails (no list manager or
        // not enough space), is dropped without reaching the dispatcher.
        if (item != null && !item.isPlayItemInvalid() && isReady()) {
            logger.info("addProgramTask, audioId:: {}", item.getAudioId());
            listeners.setController(listener);
            boolean result = listManager.addProgram(item);
            if (result) {
                // The add result picks start or stop on the dispatcher; a duplicate id gives stop.
                listeners.start();
            } else {
                listeners.stop();
            }
            // Scheduling runs after a network check whatever the result, so a failed add still
            // lets a pending item start.
            registerPlayCallbacks();
        }
    }

    public synchronized void addProgramTasks(List<DownloadItem> items,
                                             TaskAddCallback listener) {
        // Unlike the single add, items are not checked for validity or isReady here; invalid ones
        // are paused when prepareNextDownload polls them.
        if (!ListUtils.isEmpty(items)) {
            logger.info("addProgramTasks, count:  {}", items.size());
            listeners.setController(listener);
            boolean result = listManager.addPrograms(items);
            if (result) {
                listeners.start();
            } else {
                listeners.stop();
            }
            registerPlayCallbacks();
        }
    }

    public synchronized void startProgramTask(String audioId) {
        if (!TextUtils.isEmpty(audioId)) {
            logger.info("startProgramTask, audioId: {}", audioId);
            // Only a real status change triggers scheduling; while another item runs, this one
            // stays pending until that one finishes or is paused.
            boolean result = listManager.updateStatus(audioId,
                    DownloadStatus.STATUS_PENDING);
            if (result) {
                registerPlayCallbacks();
            }
        }
    }

    public synchronized void startAllProgramTasks() {
        logger.info("startAllProgramTask");
        // Status 1 leaves the running item untouched; see DownloadListManager.updateAllStatus.
        listManager.updateAllStatus(DownloadStatus.STATUS_PENDING);
        registerPlayCallbacks();
    }

    public synchronized void pauseProgramTask(String audioId) {
        if (!TextUtils.isEmpty(audioId)) {
            logger.info("pauseProgramTask, audioId: {}", audioId);
            boolean result = listManager.updateStatus(audioId,
                    DownloadStatus.STATUS_PAUSE);
            if (result) {
                if (!TextUtils.isEmpty(audioId)
                        && currentItem != null) {
                    PlayItemEntry playItem = currentItem.getPlayItem();
                    // Only pausing the current item stops its task and frees the slot; pausing any
                    // other item leaves currentItem set, so prepareNextDownload does nothing.
                    if (audioId.equals(playItem.getAudioId())) {
                        stopDownloadTask(1);
                        currentItem = null;
                    }
                }
                prepareNextDownload();
            }
        }
    }

    public synchronized void pauseAllProgramTasks() {
        logger.info("pauseAllProgramTask");
        // Status 3 also covers the running item, so once its task is deleted nothing is left
        // running and a later start can poll.
        listManager.updateAllStatus(DownloadStatus.STATUS_PAUSE);
        // Only the play URL task is deleted; the picture task is not touched.
        stopDownloadTask(1);
        currentItem = null;
    }

    /**
     * If the running item is among them, its task is stopped before its file goes (a running task
     * re-creates a vanished file); then rows and files go and the next one is started. Listeners
     * are told all stopped in either case.
     */
    public synchronized void deleteProgramTasks(List<String> programItems) {
        if (!ListUtils.isEmpty(programItems)) {
            logger.info("deleteProgramTasks, count: {}", programItems.size());
            boolean deletesCurrent = currentItem != null
                    && programItems.contains(currentItem.getPlayItem().getAudioId());
            if (deletesCurrent) {
                stopDownloadTask(1);
            }
            listManager.removePrograms(programItems);
            // removePrograms leaves currentItem set, so it is cleared here; otherwise
            // prepareNextDownload would still see an item and start nothing.
            if (currentItem != null) {
                String downloadAudioId = currentItem.getPlayItem().getAudioId();
                if (programItems.contains(downloadAudioId)) {
                    currentItem = null;
                    prepareNextDownload();
                }
            }
            listeners.notifyAllStopped();
        }
    }

    /**
     * Scheduling waits for NetworkChecker's answer: when the network is enabled the next item is
     * prepared, and when the check is cancelled everything is paused and an error with an empty id
     * is sent. With no NetworkChecker instance nothing is scheduled.
     */
    private void registerPlayCallbacks() {
        if (NetworkChecker.getInstance() != null) {
            NetworkChecker.getInstance().checkNetwork(
                    new NetworkChecker.NetworkCheckListener() {
                        @Override
                        public void onNetworkEnabled() {
                            prepareNextDownload();
                        }

                        @Override
                        public void onNetworkCancelled() {
                            handlePlayError();
                        }
                    });
        }
    }

    /**
     * Does nothing while an item is current. For example, with the store [A invalid pending, B
     * pending], A is polled and marked running, found invalid and paused, and then B is polled and
     * started.
     */
    private void prepareNextDownload() {
        if (currentItem == null) {
            currentItem = listManager.pollNextItem();
            while (currentItem != null && currentItem.isPlayItemInvalid()) {
                // An invalid item is paused, so it no longer holds the one downloading slot.
                currentItem.setDownloadStatus(DownloadStatus.STATUS_PAUSE);
                listManager.updateItem(currentItem);
                currentItem = listManager.pollNextItem();
            }
            if (currentItem != null) {
                logger.info("getNextCandidateProgram, audioId:  {}",
                        currentItem.getAudioId());
                try {
                    if (binder != null) {
                        binder.startTask(currentItem.getPicUrl());
                        binder.startTask(currentItem.getPlayUrl());
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Type 1 means the current item; any other type leaves playItem null and deletes nothing, as
     * does a null binder.
     */
    private void stopDownloadTask(int type) {
        PlayItemEntry playItem = null;
        switch (type) {
            case 1:
                if (currentItem != null) {
                    playItem = currentItem.getPlayItem();
                }
                break;
        }
        try {
            if (playItem != null && binder != null) {
                binder.deleteTask(playItem.getPlayUrl());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Type -1 (the picture URL, or no current item) pauses nothing.
     */
    private void pauseCurrentTask(int type) {
        switch (type) {
            case 1:
                // Marks the item paused in the database and in memory, deletes its task and starts
                // the next pending item.
                listManager.updateStatus(currentItem.getAudioId(),
                        DownloadStatus.STATUS_PAUSE);
                currentItem.setDownloadStatus(DownloadStatus.STATUS_PAUSE);
                stopDownloadTask(1);
                currentItem = null;
                prepareNextDownload();
                break;
        }
    }

    public synchronized void addProgressListener(ProgressListener listener) {
        listeners.addProgressListener(listener);
    }

    public synchronized void removeProgressListener(ProgressListener listener) {
        listeners.removeProgressListener(listener);
    }

    public synchronized void addStatusListener(TaskStatusListener listener) {
        listeners.addTaskListener(listener);
    }

    public synchronized void removeStatusListener(TaskStatusListener listener) {
        listeners.removeTaskListener(listener);
    }

    // 广播Progress或StatusChanged需要audioId标识
    private String getAudioIdByUrl(String url) {
        // Any URL other than the current play URL maps to the empty string.
        String audioId = "";
        switch (getDownloadingType(url)) {
            case 1:
                audioId = currentItem.getAudioId();
                break;
        }
        return audioId;
    }

    // 判断当前Url是属于那个Type的下载队列中的url,如果下载目标已删除则返回-1
    private int getDownloadingType(String url) {
        int type = -1;
        // Only the current item's play URL yields 1; its picture URL, an empty URL or an invalid
        // item give -1.
        if (!TextUtils.isEmpty(url) && currentItem != null
                && !currentItem.isPlayItemInvalid()) {
            if (url.equals(currentItem.getPlayUrl())) {
                type = 1;
            }
        }
        return type;
    }

    private void resumeDownload() {
        prepareNextDownload();
    }

    private void pauseAll() {
        pauseAllProgramTasks();
    }

    private void handleNetworkDisconnected() {
        logger.info("NetworkMonitor: onNetworkDisconnected");
    }

    private void handleNetworkConnected() {
        logger.info("NetworkMonitor: onNetworkConnected");
        // With retry enabled, downloads resume only on Wi-Fi when ListenSetting.is3gOfflineOn is
        // false, and on any connection when it is true.
        if (isNetworkRetryEnabled(context)) {
            if (isCellularDownloadAllowed(context)) {
                if (NetworkUtil.isWifiConnected(context)) {
                    resumeDownload();
                }
            } else {
                resumeDownload();
            }
        }
    }

    private NetworkMonitor.OnNetworkStatusChangedListener networkListener =
            new NetworkMonitor.OnNetworkStatusChangedListener() {
                @Override
                public void onStatusChanged(int newStatus, int oldStatus) {
                    logger.info("NetworkMonitor: newStatus : {}, oldStatus: {}",
                            newStatus, oldStatus);
                    // Statuses 2 and 1 are both handled as connected and 0 as disconnected; other
                    // values are ignored.
                    if (newStatus == 2) {
                        handleNetworkConnected();
                    } else if (newStatus
                            == 1) {
                        handleNetworkConnected();
                    } else if (newStatus
                            == 0) {
                        handleNetworkDisconnected();
                    }
                }
            };

    /**
     * A no-argument Handler binds to the looper of the thread that constructed the manager; codes
     * without a case show nothing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.info("handler, receive msg code : {}", msg.what);
            switch (msg.what) {
                case 3:
                case 4:
                case 6:
                case 7:
                    showToast(R.string.no_network);
                    break;
                case 5:
                    showToast(R.string.offline_error_no_sdcard);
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
            }
        }
    };

    /**
     * Used when the network check is cancelled: pauses everything and reports an error with an
     * empty id and an empty message.
     */
    private void handlePlayError() {
        pauseAll();
        listeners.notifyError("", new DownloadException(""));
    }

    /**
     * listManager is null if the constructor threw before setting it.
     */
    public boolean isReady() {
        return listManager != null && DownloadUtils.hasEnoughSpace();
    }

    private void showToast(int resId) {
        ToastUtil.showToast(context, resId, Toast.LENGTH_SHORT);
    }

    public static boolean isNetworkRetryEnabled(Context context) {
        return false;
    }

    public static boolean isStorageReady(Context context) {
        return false;
    }

    public static boolean isCellularDownloadAllowed(Context context) {
        return !ListenSetting.is3gOfflineOn(context);
    }
}
