package com.beltevel.myradio.pelvolio.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.util.FileUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;
import com.beltevel.myradio.pelvolio.util.SeekableFileWriter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadTask extends AsyncTask<Void, Void, Void> {

    private static final Logger logger = LoggerFactory.getLogger(DownloadTask.class);
    public static final String TAG = DownloadTask.class.getSimpleName();

    private Context context;
    private String url = "";
    /**
     * The default 1 selects the plain download folder through DownloadUtils.getDownloadDir;
     * download switches it to 2 for image urls and 3 for apk urls.
     */
    private int fileType = 1;
    private long downloadedSize = 0L;
    private long totalSize = 0L;
    private DownloadTask.TaskStatusListener listener;
    /**
     * Written by cancel on the caller's thread and read by the copy loop on the background thread,
     * hence volatile.
     */
    private volatile boolean interrupted = false;
    private float progress = 0.0F;
    private float lastProgress = 0.0F;
    private long lastReportedSize = 0L;

    public boolean isInterrupted() {
        return this.interrupted;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public DownloadTask(Context context, String url, TaskStatusListener statusListener) {
        this.context = context;
        this.url = url;
        this.listener = statusListener;
        // Each construction makes sure all three download folders exist before any file is opened.
        DownloadUtils.createDirectories();
    }

    private void updateProgress2() {
        // Percentage of the whole file; only called from the copy loop, after totalSize has been
        // set positive, so there is no division by zero.
        this.progress = (float) ((double) this.downloadedSize * 1.0D / (double) this.totalSize * 100.0D);
        // Reports the first time, then only when progress has grown by more than half a point or
        // more than 102400 bytes have arrived since the last report. Example: with totalSize
        // 10,000,000 and a last report at 1,000,000 bytes (10%), a write reaching 1,051,200 bytes
        // gives 10.512%, a gain of 0.512, so it reports.
        if (this.lastProgress == 0.0F || this.progress - this.lastProgress > 0.5F || this.downloadedSize - this.lastReportedSize > 102400L) {
            this.lastProgress = this.progress;
            this.lastReportedSize = this.downloadedSize;
            if (this.listener != null) {
                this.listener.updateProgress(this.url, this.downloadedSize);
            }
        }
    }

    private void download() {
        if (this.listener != null) {
            this.listener.onStart(this.url);
        }

        logger.info("url is:  {}", this.url);

        String fileName = DownloadUtils.getFileName(this.url);
        if (DownloadUtils.isImageUrl(this.url)) {
            this.fileType = 2;
        } else if (DownloadUtils.isApkUrl(this.url)) {
            this.fileType = 3;
        }

        String filePath = DownloadUtils.getDownloadDir(this.fileType) + fileName;
        logger.info("file path:  {}", filePath);

        File file = new File(filePath);
        // length() is 0 when the file does not exist, so a new download starts at byte 0 and a
        // partial one resumes after its last byte.
        this.downloadedSize = file.length();

        logger.info("file original size:  {}", this.downloadedSize);

        InputStream input = null;
        SeekableFileWriter fileWriter = null;
        HttpURLConnection connection = null;

        // This check makes its own request, with no Range header, before the real one; a matching
        // size is reported finished without any data transfer.
        int alreadyDownloaded = this.isAlreadyDownloaded(this.downloadedSize) ? 1 : 0;
        if (alreadyDownloaded != 0) {
            logger.info("file has downloaded, return!!! ");
            if (this.listener != null) {
                this.listener.onFinish(this.url);
            }

            return;
        }

        try {
            connection = this.openConnection(this.url);
            // Asks only for the missing tail: with 5000 bytes on disk the header is bytes=5000-,
            // and a 206 reply carries just the remaining bytes.
            String range = "bytes=" + this.downloadedSize + "-";
            connection.setRequestProperty("RANGE", range);
            int responseCode = connection.getResponseCode();

            logger.info("http response code: {}", responseCode);

            if (responseCode == 416) {
                // Requested range not satisfiable: drop the partial file and fetch it from the start
                FileUtils.deleteRecursively(file);
                connection.disconnect();
                this.downloadedSize = 0L;
                // The new connection carries no Range header, so the length read below is the
                // whole file and totalSize becomes that length.
                connection = this.openConnection(this.url);
            } else if (responseCode == 200 && this.downloadedSize > 0L) {
                // Range ignored: the body holds the whole file, so drop the partial file and write from the start
                FileUtils.deleteRecursively(file);
                this.downloadedSize = 0L;
            } else if (responseCode == 404) {
                this.notifyError(8);
                return;
            } else if (responseCode != 200 && responseCode != 206) {
                this.notifyError(256);
                return;
            }

            // For a 206 this is the length of the remaining part, so adding the bytes on disk
            // gives the full size; an unknown length comes back as -1 and falls into the error
            // below.
            long contentLength = connection.getContentLength();

            logger.info("http contentLength:  {}", contentLength);

            if (contentLength <= 0L) {
                this.notifyError(256);
                return;
            }

            this.totalSize = this.downloadedSize + contentLength;

            logger.info("file total size:  {}", this.totalSize);

            long freeSpace = SdCardUtil.getSdcardAvailableSize();

            logger.info("sdcard free space:  {}", freeSpace);

            // Fails with code 9 when fewer than 10485760 bytes are free, or when the full file
            // size, not only the missing part, exceeds the free space.
            if (freeSpace < 10485760L || this.totalSize > freeSpace) {
                this.notifyError(9);
                return;
            }

            if (this.listener != null) {
                this.listener.updateTotalSize(this.url, this.totalSize);
            }

            input = connection.getInputStream();
            // The writer starts at the current offset, which is 0 after either restart branch
            // above, so new bytes land right after the kept ones.
            fileWriter = new SeekableFileWriter(filePath, this.downloadedSize);
            byte[] buffer = new byte[1024];
            int bytesRead;
            while (true) {
                // The read happens first on each pass; the loop also stops once totalSize bytes
                // are held or the task has been cancelled.
                if ((bytesRead = input.read(buffer, 0, buffer.length)) <= 0 || this.downloadedSize >= this.totalSize || this.isInterrupted()) {
                    // A cancelled task (pause, delete, unbind) holds only part of the file: it
                    // reports a stop, not a finish.
                    if (this.listener != null && this.isInterrupted()) {
                        this.listener.onStop(this.url);
                    } else if (!this.isInterrupted() && this.downloadedSize < this.totalSize) {
                        // A short stream without cancellation becomes an exception, so the generic
                        // handler below reports it as an error rather than a finish.
                        throw new IOException("Stream ended before the whole file was received");
                    } else if (this.listener != null) {
                        this.listener.onFinish(this.url);
                    }

                    logger.info("download finish , size:  {}", this.downloadedSize);
                    return;
                }

                if (!FileUtils.fileExists(filePath)) {
                    // The target file vanished while writing: start the whole task over
                    logger.info("The downloading file is deleted, try to download again: {}", this.totalSize);
                    // Runs the checks and download again on this same thread; the file is gone, so
                    // it restarts from byte 0, and this run's writer and connection are closed by
                    // the finally block only after the nested run returns.
                    this.doInBackground();
                    return;
                }
                // Adds the count the writer returns, so downloadedSize moves with the file offset
                // the writer keeps.
                this.downloadedSize += fileWriter.write(buffer, 0, bytesRead);
                this.updateProgress2();
            }
        } catch (ConnectTimeoutException e) {
            this.notifyError(6);
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            this.notifyError(7);
            e.printStackTrace();
        } catch (Exception e) {
            if (NetworkUtil.isNetworkAvailable(this.context)) {
                this.notifyError(256);
            } else {
                this.notifyError(3);
            }
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

                if (fileWriter != null) {
                    fileWriter.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Both timeouts are 30000 ms; asking for identity encoding keeps the reported length equal to
     * the bytes written to disk, which the resume arithmetic and the size comparison rely on.
     */
    private HttpURLConnection openConnection(String address) throws IOException {
        URL requestUrl = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "NetFox");
        connection.setRequestProperty("Accept-Encoding", "identity");
        return connection;
    }

    private boolean isAlreadyDownloaded(long localSize) {
        boolean downloaded = false;
        // Any failure, or an unknown length given as -1, yields false, so the download goes ahead.
        if (localSize > 0L) {
            HttpURLConnection connection = null;
            try {
                connection = this.openConnection(this.url);
                long contentLength = connection.getContentLength();
                logger.info("http total contentLength: {}", contentLength);
                if (localSize == contentLength) {
                    downloaded = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }

            }

            return downloaded;
        } else {
            return downloaded;
        }
    }

    /**
     * Checks run in this order and the first one failing sends its code without onStart: 2 for no
     * context, 1 for an empty url, 5 for unwritable storage, 3 for no network.
     */
    protected Void doInBackground(Void... params) {
        if (this.context == null) {
            this.notifyError(2);
        } else if (TextUtils.isEmpty(this.url)) {
            this.notifyError(1);
        } else if (!SdCardUtil.isSdcardWritable()) {
            this.notifyError(5);
        } else if (!NetworkUtil.isNetworkAvailable(this.context)) {
            this.notifyError(3);
        } else {
            this.download();
        }

        return null;
    }

    protected void onPostExecute(Void result) {
        logger.info("onPostExecute");

        super.onPostExecute(result);
    }

    protected void onCancelled() {
        logger.info("onCancelled");
        super.onCancelled();
    }

    /**
     * With no listener the error is neither reported nor logged.
     */
    private void notifyError(int errorCode) {
        if (this.listener != null) {
            DownloadException exception = new DownloadException(errorCode);
            this.listener.onError(this.url, exception);
            logger.warn("onError: {}", exception.toString());
        }

    }

    /**
     * The task notices the flag only in the copy loop, after its next read returns, so the checks
     * and connection setup before it still run.
     */
    public void cancel() {
        this.setInterrupted(true);
    }

    public interface TaskStatusListener {

        void onStart(String url);

        void updateTotalSize(String url, long totalSize);

        void updateProgress(String url, long downloadedSize);

        void onStop(String url);

        void onFinish(String url);

        void onError(String url, DownloadException exception);
    }
}
