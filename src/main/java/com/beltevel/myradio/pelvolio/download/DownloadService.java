package com.beltevel.myradio.pelvolio.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.download.model.DownloadException;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadService extends Service {

    private static final Logger logger = LoggerFactory.getLogger(DownloadService.class);
    public static final String TAG = DownloadService.class.getSimpleName();

    private IBinder binder = new ServiceBinder();
    /**
     * Holds at most one task per url; an entry stays until its task finishes, fails, is deleted,
     * or all tasks are cancelled on unbind.
     */
    private ConcurrentHashMap<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * These callbacks run on each task's background thread, so the client listener is called from
     * there too; image downloads are never reported to the client.
     */
    private DownloadTask.TaskStatusListener taskListener = new DownloadTask.TaskStatusListener() {
        @Override
        public void onStart(String url) {
            if (!DownloadUtils.isImageUrl(url) && statusListener != null) {
                statusListener.onStart(url);
            }
        }

        @Override
        public void updateTotalSize(String url, long totalSize) {
            if (!DownloadUtils.isImageUrl(url) && statusListener != null) {
                statusListener.updateTotalSize(url, totalSize);
            }
        }

        @Override
        public void updateProgress(String url, long downloadedSize) {
            if (!DownloadUtils.isImageUrl(url) && statusListener != null) {
                statusListener.updateProgress(url, downloadedSize);
            }
        }

        @Override
        public void onStop(String url) {
            // Only a cancelled task stops, and whoever cancelled it already took it off the map,
            // where a task restarted for the same url may stand by now.
            if (!DownloadUtils.isImageUrl(url) && statusListener != null) {
                statusListener.onStop(url);
            }
        }

        // The task leaves the map before the client hears of it, so a startTask the client makes
        // in response is not refused as a duplicate.
        @Override
        public void onFinish(String url) {
            removeTask(url);
            if (!DownloadUtils.isImageUrl(url) && statusListener != null) {
                statusListener.onFinish(url);
            }
        }

        @Override
        public void onError(String url, DownloadException exception) {
            removeTask(url);
            if (!DownloadUtils.isImageUrl(url) && statusListener != null) {
                statusListener.onError(url, exception);
            }
        }
    };
    private DownloadTask.TaskStatusListener statusListener;

    @Override
    public IBinder onBind(Intent intent) {
        logger.info("DownloadService: onBind");
        return binder;
    }

    public boolean onUnbind(Intent intent) {
        logger.info("DownloadService: onUnBind");

        // Cancelling only raises each task's flag; the tasks report onStop later, from their own
        // threads.
        this.cancelAll();
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        logger.info("DownloadService: onDestroy");
        super.onDestroy();
    }

    private synchronized void startTask(String url) {
        // An empty url, or one whose task is still in the map, is ignored, so repeated start
        // requests for one url start it once.
        if (!TextUtils.isEmpty(url) && !this.isTaskRunning(url)) {
            DownloadTask task = new DownloadTask(this, url, this.taskListener);
            this.tasks.put(url, task);
            // The task is put in the map before it runs, so its own onFinish or onError finds and
            // removes it.
            task.execute();
        }
    }

    /**
     * Cancels and forgets the task without touching its file; the task later sends onStop to the
     * client.
     */
    private synchronized void deleteTask(String url) {
        this.removeTask(url);
    }

    private synchronized void setStatusListener(DownloadTask.TaskStatusListener listener) {
        this.statusListener = listener;
    }

    private synchronized void cancelAll() {
        if (this.tasks != null && !this.tasks.isEmpty()) {
            Iterator iterator = this.tasks.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                logger.info("key = {}, value = {}", entry.getKey(), entry.getValue());
                DownloadTask task = (DownloadTask) entry.getValue();
                if (task != null) {
                    task.cancel();
                }
            }

            // Clearing after cancelling means the tasks' later onStop calls find no entry, and new
            // starts for the same urls go ahead at once.
            this.tasks.clear();
        }
    }

    private synchronized boolean isTaskRunning(String url) {
        boolean running = false;
        if (!TextUtils.isEmpty(url) && this.tasks != null && !this.tasks.isEmpty()) {
            Iterator iterator = this.tasks.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Matches the exact url string, so two spellings of one address count as two
                // tasks.
                if (url.equals(entry.getKey())) {
                    running = true;
                    break;
                }
            }
        }

        return running;
    }

    private synchronized void removeTask(String url) {
        if (!TextUtils.isEmpty(url)) {
            DownloadTask task = (DownloadTask) this.tasks.get(url);
            if (task != null) {
                // When reached from a task's own onFinish or onError, the task has already left
                // its copy loop, so raising its flag changes nothing.
                task.cancel();
            }
            this.tasks.remove(url);
        }
    }

    /**
     * In-process binder: a client casts the IBinder from onBind to this class and calls it
     * directly; none of these methods throw RemoteException themselves.
     */
    public class ServiceBinder extends Binder {

        public void startTask(String url) throws RemoteException {
            logger.info("ServiceBinder: startTask, url: {}", url);
            DownloadService.this.startTask(url);
        }

        public void deleteTask(String url) throws RemoteException {
            logger.info("ServiceBinder: deleteTask, url: {}", url);
            DownloadService.this.deleteTask(url);
        }

        public void setStatusListener(DownloadTask.TaskStatusListener listener) throws RemoteException {
            logger.info("ServiceBinder: setDownloadStatusListener");
            DownloadService.this.setStatusListener(listener);
        }
    }
}
