/*
 * Declares the client callbacks for the download manager: the result of adding tasks, progress per
 * item id, and task start, error, finish and queue-change events.
 */
package com.beltevel.myradio.pelvolio.download;

import com.beltevel.myradio.pelvolio.download.model.DownloadException;

public interface DownloadManagerApi {
	interface TaskAddCallback{
		void onAddSucceeded();
		void onAddFailed();
	}
	// update download progress
	interface ProgressListener {
		void onProgress(String id, long progress);
	}
	interface TaskStatusListener {
		void onTaskStarted(String id);
		void onTaskError(String id, DownloadException reason);
		void onTaskFinished(String id);
		void onQueueChanged();
	}
}
