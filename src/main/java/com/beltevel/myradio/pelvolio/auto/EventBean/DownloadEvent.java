/*
 * Mutable plugin event carrying the mApkUrl string, bytes-so-far and total-size counters, and an
 * integer event type that starts at 0. toString prints all four fields.
 */
package com.beltevel.myradio.pelvolio.auto.EventBean;

public class DownloadEvent extends AbsPluginEvent{
    public String mApkUrl;

    public long mDownloadSize;
    public long mTotalSize;

    /**
     * Stays 0 unless a caller assigns another value.
     */
    public int mDownloadEventType = 0;

    @Override
    public String toString() {
        return "DownloadEvent{" +
                "mApkUrl='" + mApkUrl + '\'' +
                ", mDownloadSize=" + mDownloadSize +
                ", mTotalSize=" + mTotalSize +
                ", mDownloadEventType=" + mDownloadEventType +
                '}';
    }
}
