/*
 * Fans download events out to registered listeners. Progress updates go to every progress
 * listener; start, delete, finish and error go to every interface-refresh listener; add success
 * and failure go to the single add-task listener, if one is set. Listeners sit in plain lists in
 * registration order, so a listener registered twice is called twice.
 */
package com.beltevel.myradio.pelvolio.download;

import com.beltevel.myradio.pelvolio.download.model.DownloadException;

import java.util.ArrayList;

public class DownloadCallbackHolder {

	// 对多进度刷新监听器的支持
	private ArrayList<IDownloadManager.ProgressUpdateListener> mProgressListenerList = new ArrayList<IDownloadManager.ProgressUpdateListener>();
	private ArrayList<IDownloadManager.UserInterfaceRefreshListener> mUIRefreshListenerList = new ArrayList<IDownloadManager.UserInterfaceRefreshListener>();

	/**
	 * 注册一个进度更新监听器
	 * 
	 * @param listener
	 */
	public void registeProgressUpdateListener(
			IDownloadManager.ProgressUpdateListener listener) {

		// Adds without a duplicate check.
		mProgressListenerList.add(listener);
	}

	/**
	 * 解注册进度监听器
	 * 
	 * @param listener
	 */
	public void unRegisteProgressUpdateListener(
			IDownloadManager.ProgressUpdateListener listener) {

		// ArrayList.remove drops only the first matching entry and does nothing if the listener is
		// absent.
		mProgressListenerList.remove(listener);
	}

	public void registeUserInterfaceRefreshListener(
			IDownloadManager.UserInterfaceRefreshListener listener) {

		mUIRefreshListenerList.add(listener);
	}

	public void unRegisteUserInterfaceRefreshListener(
			IDownloadManager.UserInterfaceRefreshListener listener) {

		mUIRefreshListenerList.remove(listener);
	}

	/**
	 * Holds a single listener; each set call replaces the previous one, and null disables the add
	 * callbacks.
	 */
	private IDownloadManager.AddDownloadTaskListener mAddDownloadTaskListener;

	public void setAddDownloadTaskListener(
			IDownloadManager.AddDownloadTaskListener l) {
		this.mAddDownloadTaskListener = l;
	}

	/**
	 * 当下载任务添加成功时调用
	 */
	public void onAddSuccess() {
		if (mAddDownloadTaskListener != null) {
			mAddDownloadTaskListener.onAddSuccess();
		}

	}

	/**
	 * 添加下载任务失败时调用
	 */
	public void onAddFail() {
		if (mAddDownloadTaskListener != null) {
			mAddDownloadTaskListener.onAddFail();
		}

	}

	/**
	 * 通知进度刷新
	 * 
	 * @param downloadedSize
	 *            已下载的大小
	 */
	public void onUpdateProgress(String key, long downloadedSize) {

		// A listener must not register or unregister from inside this callback, because changing
		// the list during the loop makes the iterator throw.
		for (IDownloadManager.ProgressUpdateListener listener : mProgressListenerList) {
			listener.updateProgress(key, downloadedSize);
		}

	}

	/**
	 * 开始下载时刷新界面
	 * 
	 * @param downloadId
	 */
	public void onStart(String downloadId) {
		for (IDownloadManager.UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
			listener.onStart(downloadId);
		}
	}

	/**
	 * 当下载列表中的任务被删除后，通知UI刷新
	 */
	public void onDelete() {
		// Carries no id, so each listener must refresh its whole view.
		for (IDownloadManager.UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
			listener.onDelete();
		}
	}

	/**
	 * 下载任务完成后刷新界面
	 */
	public void onFinish(String downloadId) {
		for (IDownloadManager.UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
			listener.onFinish(downloadId);
		}

	}
	
	/**
	 * Passes the same exception object to every interface-refresh listener.
	 */
	public void onError(String downloadId, DownloadException exception) {
		for (IDownloadManager.UserInterfaceRefreshListener listener : mUIRefreshListenerList) {
			listener.onError(downloadId,exception);
		}
	}
}
