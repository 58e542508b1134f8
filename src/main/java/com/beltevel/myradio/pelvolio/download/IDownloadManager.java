/*
 * Declares the program download operations that DownloadManager implements, together with the
 * three callback types it reports through. The add listener hears the result of a single add,
 * while the progress and UI listeners are registered and unregistered and receive events keyed by
 * audio id.
 */
package com.beltevel.myradio.pelvolio.download;

import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;

import java.util.List;

public interface IDownloadManager {

    public interface AddDownloadTaskListener {

        public void onAddSuccess();

        public void onAddFail();
    }

    /**
     * Receives the downloaded byte count for the audio id of the task reporting progress.
     */
    public interface ProgressUpdateListener {
        public void updateProgress(String audioId, long downloadedSize);
    }

    /**
     * onError may carry an empty audio id when the whole queue is paused because the network is
     * unusable.
     */
    public interface UserInterfaceRefreshListener {
        public void onStart(String audioId);

        public void onFinish(String audioId);

        public void onError(String audioId, DownloadException exception);

        public void onDelete();
    }

    public void addProgramTask(DownloadItem item, AddDownloadTaskListener listener);

    public void startProgramTask(String audioId);

    public void pauseProgramTask(String audioId);

    public void pauseAllProgramTask();

    /**
     * Takes audio ids; the active download is dropped when its id is among them.
     */
    public void deleteProgramTasks(List<String> audioId);

    public void registeProgressUpdateListener(ProgressUpdateListener listener);

    public void unRegisteProgressUpdateListener(ProgressUpdateListener listener);

    public void registeUserInterfaceRefreshListener(UserInterfaceRefreshListener listener);

    public void unRegisteUserInterfaceRefreshListener(UserInterfaceRefreshListener listener);

}
