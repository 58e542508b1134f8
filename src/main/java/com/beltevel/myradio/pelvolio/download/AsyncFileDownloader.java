/*
 * Downloads one URL into a local file on an AsyncTask worker thread, resuming from whatever bytes
 * the target file already holds. doInBackground checks the context, URL, storage and network
 * before calling startDownload. That method skips the work if the file's length equals the
 * server's content length; otherwise it requests the remaining range, checks free space, and
 * copies the stream to the file in 1024-byte chunks. Outcomes go to the DownloadStatusListener,
 * keyed by the URL, when a listener is set. The size and percent fields are shared by the copy
 * loop and checkToPublishProgress, and setting the volatile interrupt flag from another thread
 * stops the loop after its current chunk.
 */
package com.beltevel.myradio.pelvolio.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.util.SeekableFileWriter;
import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 异步文件下载器，用于下载文件后的文件写入操作，以及更新下载进度
 */
public class AsyncFileDownloader extends AsyncTask<Void, Long, Void> {
	/**
	 * 报告进度的间隔百分比，如果大于这个百分比，则更新进度
	 */
	private static final float PROGRESS_UPDATE_INTERVAL = 0.5f;
	/**
	 * 保存时步长，用于报告进度，每隔100K的文件数据进行一次进度报告
	 */
	private static final int FILESIZE_UPDATE_INTERVAL = 100 * 1024;

	/**
	 * http连接超时时间
	 */
	private static final int CONNECT_TIME_OUT = 30 * 1000;

	/**
	 * 读取http reponse的超时时间设置
	 */
	private static final int READ_TIMEOUT = 30 * 1000;

	private static final Logger logger = LoggerFactory
			.getLogger(AsyncFileDownloader.class);
	/**
	 * May be null; every callback below checks for null before use.
	 */
	private DownloadStatusListener mStatusListener;
	private Context mContext;

	/**
	 * Also serves as the key passed to every listener callback.
	 */
	private String mUrl = "";

	/**
	 * 类型:音频
	 */
	public static final int TYPE_AUDIO = 1;

	/**
	 * 类型:图片
	 */
	public static final int TYPE_IMAGE = 2;

	/**
	 * 类型:插件
	 */
	public static final int TYPE_AUTO_PLUGIN = 3;

	/**
	 * 类型:未知
	 */
	public static final int TYPE_UNKNOWN = 0;

	/**
	 * Starts as audio; startDownload switches it to image or plugin based on the URL, which
	 * selects the download folder.
	 */
	private int mType = TYPE_AUDIO;

	public static final String TAG = AsyncFileDownloader.class.getSimpleName();

	/**
	 * Starts as the length of the existing file and grows by each write.
	 */
	private long mDownloadedSize = 0;
	/**
	 * Bytes already on disk plus the remaining content length reported by the server.
	 */
	private long mTotalFileSize = 0;
	/**
	 * Volatile so that a value set from another thread is seen by the copy loop, which reads it on
	 * each iteration.
	 */
	private volatile boolean mIsInterrupted = false;

	/**
	 * 当前下载进度百分比
	 */
	private float mCurrentPercent = 0;
	/**
	 * 上次通知的进度百分比
	 */
	private float mLastReportedPercent = 0;

	/**
	 * 上次通知的文件大小
	 */
	private long mLastReportedFileSize = 0;

	/**
	 * 设置下载状态监听器
	 * 
	 * @param statusListener
	 */
	public void setStateListener(DownloadStatusListener statusListener) {
		// Replaces the listener given to the constructor.
		mStatusListener = statusListener;
	}

	/**
	 * 该监听器将监听该下载器的下载任务
	 */
	public interface DownloadStatusListener {
		/**
		 * 下载进度更新时执行
		 * 
		 * @param audioId
		 * @param downloadedSize
		 */
		void updateProgress(String audioId, long downloadedSize);

		/**
		 * 下载开始时执行
		 * 
		 * @param audioId
		 */
		void onStart(String audioId);

		/**
		 * 下载结束时执行
		 * 
		 * @param audioId
		 */
		void onFinish(String audioId);

		/**
		 * 下载队列停止下载
		 * 
		 * @param audioId
		 */
		void onStop(String audioId);

		/**
		 * 下载产生错误时执行
		 * 
		 * @param audioId
		 * @param exception
		 */
		void onError(String audioId, DownloadException exception);

		/**
		 * 文件总大小更新时执行
		 * 
		 * @param audioId
		 * @param totalSize
		 */
		void updateTotalSize(String audioId, long totalSize);
	}

	/**
	 * 下载WORKER 的构造方法
	 * 
	 * @param context
	 * @param url
	 * @param listener
	 */
	public AsyncFileDownloader(Context context, String url,
			DownloadStatusListener listener) {
		mContext = context;
		mUrl = url;
		mStatusListener = listener;
		DownloadFileUtil.createDownloadFolders();// 创建文件夹
	}

	public boolean getInterrupt() {
		return mIsInterrupted;
	}

	public void setInterrupt(boolean interrupt) {
		this.mIsInterrupted = interrupt;
	}

	/**
	 * 检测是否要发布进度
	 */
	private void checkToPublishProgress() {
		// 计算当前进度百分比
		mCurrentPercent = (float) (mDownloadedSize * 1.0 / mTotalFileSize * 100.0);
		// Reports on the first pass, or after more than 0.5 percentage points, or after more than
		// 102400 bytes since the last report. Example: with a 10,000,000-byte total and a last
		// report at 20.0%, 20.4% (40,000 more bytes) is not reported, but 20.6% is. The caller
		// guarantees mTotalFileSize is above 0.
		if (mLastReportedPercent == 0
				|| mCurrentPercent - mLastReportedPercent > PROGRESS_UPDATE_INTERVAL
				|| mDownloadedSize - mLastReportedFileSize > FILESIZE_UPDATE_INTERVAL) {
			mLastReportedPercent = mCurrentPercent;
			mLastReportedFileSize = mDownloadedSize;
			if (mStatusListener != null) {
				// Passes the byte count, not the percentage, to the listener.
				mStatusListener.updateProgress(mUrl, mDownloadedSize);

			}
		}
	}

	public String getUrl() {
		return mUrl;
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {

		// Fires before the completeness check, so an already complete file still gets onStart
		// followed by onFinish.
		if (mStatusListener != null) {
			mStatusListener.onStart(mUrl);
		}
		logger.info("url is:  {}", mUrl);

		String fileName = DownloadFileUtil.getDownloadFileNameByUrl(mUrl);
		if (DownloadFileUtil.isImageUrl(mUrl)) {
			mType = TYPE_IMAGE;
		} else if (DownloadFileUtil.isApkUrl(mUrl)) {
			mType = TYPE_AUTO_PLUGIN;
		}
		// 文件路径为:下载目录+文件名
		String path = DownloadFileUtil.getDownloadPath(mType) + fileName;
		logger.info("file path:  {}", path);
		File destfile = new File(path);
		// File.length() returns 0 for a missing file, so a fresh download starts at offset 0.
		mDownloadedSize = destfile.length();
		logger.info("file original size:  {}", mDownloadedSize);

		// Makes its own network request to compare the local length with the server's.
		if (isFileDownloaded(mDownloadedSize)) {
			logger.info("file has downloaded, return!!! ");

			if (mStatusListener != null) {
				mStatusListener.onFinish(mUrl);
			}
			return;
		}

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		SeekableFileWriter fileAccess = null;
		try {

			// 创建http connection
			httpConnection = createConnection(mUrl);
			// 断点续传的关键
			String sProperty = "bytes=" + mDownloadedSize + "-";
			// With 5000 bytes on disk, this asks for "bytes=5000-", meaning everything from offset
			// 5000 to the end.
			httpConnection.setRequestProperty("RANGE", sProperty);
			// 处理返回码
			int responseCode = httpConnection.getResponseCode();
			logger.info("http response code: {}", responseCode);

			// On 416 the partial file is deleted, the offset is reset to 0, and a new connection
			// without a Range header requests the whole body.
			if (responseCode == 416) { // 文件读取起始位置超过文件长度
				FileUtils.deleteRecursively(destfile);
				httpConnection.disconnect();
				mDownloadedSize = 0;// 读取起始位置从0开始
				// 重新创建连接
				httpConnection = createConnection(mUrl);

			} else if (responseCode == 404) {// 服务器资源未找到
				onError(8);
				return;

			} else if (responseCode != 200 && responseCode != 206) {// 网络错误
				onError(256);
				return;
			}

			// For a range response this is the remaining length, not the full size.
			// getContentLength gives -1 when unknown, which the check below rejects.
			long fileSize = httpConnection.getContentLength();
			logger.info("http contentLength:  {}", fileSize);

			if (fileSize <= 0) {
				onError(256);
				return;
			}

			// Example: 5000 bytes on disk plus 15000 remaining gives a total of 20000.
			mTotalFileSize = mDownloadedSize + fileSize;
			logger.info("file total size:  {}", mTotalFileSize);

			long freeSpace = SdCardUtil.getSdcardAvailableSize();
			logger.info("sdcard free space:  {}", freeSpace);

			// 检测剩余空间是否充足，至少保留10M
			if (freeSpace < 10 * 1024 * 1024 || mTotalFileSize > freeSpace) {
				// 提示用户剩余空间不足
				onError(9);
				return;
			}

			if (mStatusListener != null) {
				mStatusListener.updateTotalSize(mUrl, mTotalFileSize);
			}

			// 获得输入流
			is = httpConnection.getInputStream();

			// 封装文件访问类
			fileAccess = new SeekableFileWriter(path, mDownloadedSize);

			// 获取网络数据，并写入文件
			byte buffer[] = new byte[1024];
			int readsize = 0;
			// Stops at end of stream, on reaching the total, or when interrupted.
			while ((readsize = is.read(buffer, 0, buffer.length)) > 0
					&& mDownloadedSize < mTotalFileSize && !getInterrupt()) {

				// 检测下载的文件是否存在，如果被删除，则继续重新进行下载
				if (!FileUtils.fileExists(path)) {
					logger.info(
							"The downloading file is deleted, try to download again: {}",
							mTotalFileSize);
					// 继续下载
					doInBackground();
					return;
				}

				// The offset advances by the count the writer reports as written.
				int writesize = fileAccess.write(buffer, 0, readsize);// 写入文件
				// 改变当前下载文件的大小
				mDownloadedSize += writesize;

				checkToPublishProgress();

			}

			// Reaching here short of the total without an interrupt means the stream ended early.
			// An interrupted run skips this check and falls through to onFinish.
			if (mDownloadedSize < mTotalFileSize && !getInterrupt()) {// 网络错误
				onError(256);
				return;
			}

			// 下载结束(包括被中断)，通知监听器
			if (mStatusListener != null) {
				mStatusListener.onFinish(mUrl);
			}
			logger.info("download finish , size:  {}", mDownloadedSize);

		} catch (ConnectTimeoutException e) {
			onError(6);
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			onError(7);
			e.printStackTrace();
		} catch (Exception e) {
			// A generic failure is reported as code 256 if the network is up, or code 3 if it is
			// down.
			if (NetworkUtil.isNetworkAvailable(mContext)) {
				onError(256);
			} else {
				onError(3);
			}
			e.printStackTrace();
		} finally {
			// Runs on every exit path, including the early returns above.
			try {
				if (is != null) {
					is.close();
				}
				if (fileAccess != null) {
					fileAccess.close();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * 根据Url打开HttpConnection连接
	 * 
	 * @param requestUrl
	 * @return
	 * @throws IOException
	 */
	private HttpURLConnection createConnection(String requestUrl)
			throws IOException {
		// openConnection does not send anything yet, so callers can still add headers before
		// getResponseCode sends the request.
		URL url = new URL(requestUrl);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setConnectTimeout(CONNECT_TIME_OUT);
		httpConn.setReadTimeout(READ_TIMEOUT);
		httpConn.setRequestProperty("User-Agent", "NetFox");
		// Asks for an unencoded body so the content length counts the same bytes that are written
		// to the file.
		httpConn.setRequestProperty("Accept-Encoding", "identity");
		return httpConn;
	}

	/**
	 * 判断该文件是否下载完成
	 * 
	 * @param fileSize
	 * @return
	 */
	private boolean isFileDownloaded(long fileSize) {
		// Sends a request without a Range header and compares the full length with the local size.
		// A zero-length file skips the request, and any IOException leaves the result false.
		boolean downloaded = false;

		if (fileSize > 0) {

			HttpURLConnection httpConnection = null;
			try {

				httpConnection = createConnection(mUrl);

				long totalSize = httpConnection.getContentLength();

				logger.info("http total contentLength: {}", totalSize);
				// 如果已下载大小正好等于总大小
				if (fileSize == totalSize) {
					downloaded = true;
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			}
		}
		return downloaded;
	}

	/**
	 * 后台下载
	 * 
	 * @param params
	 * @return
	 */
	@Override
	protected Void doInBackground(Void... params) {

		// 还没设置context
		if (mContext == null) {

			// 通知错误
			onError(2);
		}

		else if (TextUtils.isEmpty(mUrl)) {
			// 通知错误
			onError(1);
		}

		else if (!SdCardUtil.isSdcardWritable()) {
			// 通知错误
			onError(5);
		}

		else if (!NetworkUtil.isNetworkAvailable(mContext)) {

			// 通知错误
			onError(3);
		}

		else {
			// Reached only when the context, URL, writable storage and network checks above all
			// pass. Those checks run in that order, and only the first failure is reported.
			startDownload();
		}

		// Results reach callers only through the listener, so the task result is always null.
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		logger.info("onPostExecute");
		super.onPostExecute(result);

	}

	@Override
	protected void onCancelled() {
		logger.info("onCancelled");
		super.onCancelled();
	}

	/**
	 * 通知UI错误发生
	 * 
	 * @param code
	 */
	private void onError(int code) {
		// Without a listener, the error is neither reported nor logged.
		if (mStatusListener != null) {
			DownloadException exception = new DownloadException(code);
			mStatusListener.onError(mUrl, exception);
			logger.warn("onError: {}", exception.toString());

		}
	}

	/**
	 * 中断当前的异步下载任务
	 */
	public void interrupt() {
		// Only sets the flag; unlike AsyncTask.cancel, it leaves the task's cancelled state
		// unchanged.
		setInterrupt(true);
	}

}
