/*
 * Keeps two lists of download listeners and one task-add callback, and fans each notify call out
 * to every registered listener in the order they were added. Progress events go to the progress
 * listeners; start, finish, error and queue-changed events go to the task-status listeners.
 * Nothing here is synchronized, and a listener that adds or removes listeners from inside a
 * callback changes a list mid-loop, which makes the ArrayList iterator throw
 * ConcurrentModificationException.
 */
package com.beltevel.myradio.pelvolio.download;

import com.beltevel.myradio.pelvolio.download.model.DownloadException;

import java.util.ArrayList;

public class DownloadDispatcher {

	/**
	 * Duplicates are kept, so a listener added twice is called twice per event, and each remove
	 * drops one occurrence.
	 */
	private ArrayList<DownloadManagerApi.ProgressListener> progressListeners = new ArrayList<DownloadManagerApi.ProgressListener>();
	private ArrayList<DownloadManagerApi.TaskStatusListener> taskListeners = new ArrayList<DownloadManagerApi.TaskStatusListener>();

	private DownloadManagerApi.TaskAddCallback controller;

	public void addProgressListener(DownloadManagerApi.ProgressListener listener) {
		progressListeners.add(listener);
	}

	public void removeProgressListener(DownloadManagerApi.ProgressListener listener) {
		progressListeners.remove(listener);
	}

	public void addTaskListener(DownloadManagerApi.TaskStatusListener listener) {
		taskListeners.add(listener);
	}

	public void removeTaskListener(DownloadManagerApi.TaskStatusListener listener) {
		taskListeners.remove(listener);
	}

	public void setController(DownloadManagerApi.TaskAddCallback listener) {
		controller = listener;
	}

	/**
	 * With no controller set, start and stop do nothing; otherwise start reports success and stop
	 * reports failure through the same callback.
	 */
	public void start() {
		if (controller != null) {
			controller.onAddSucceeded();
		}
	}

	public void stop() {
		if (controller != null) {
			controller.onAddFailed();
		}
	}

	public void notifyProgress(String audioId, long downloadedSize) {
		for (DownloadManagerApi.ProgressListener listener : progressListeners) {
			listener.onProgress(audioId, downloadedSize);
		}
	}

	public void notifyStarted(String audioId) {
		for (DownloadManagerApi.TaskStatusListener listener : taskListeners) {
			listener.onTaskStarted(audioId);
		}
	}

	/**
	 * Sends only onQueueChanged to each task-status listener; no per-task event goes out.
	 */
	public void notifyAllStopped() {
		for (DownloadManagerApi.TaskStatusListener listener : taskListeners) {
			listener.onQueueChanged();
		}
	}

	public void notifyFinished(String audioId) {
		for (DownloadManagerApi.TaskStatusListener listener : taskListeners) {
			listener.onTaskFinished(audioId);
		}
	}

	public void notifyError(String audioId, DownloadException exception) {
		for (DownloadManagerApi.TaskStatusListener listener : taskListeners) {
			listener.onTaskError(audioId, exception);
		}
	}
}
