/*
 * Adapts the platform MediaPlayer to the AbstractMediaPlayer contract: each control call goes to
 * one wrapped MediaPlayer, and its completion, error, prepared and seek callbacks are relayed to
 * whichever listeners the base class holds. A Handler drives progress reporting. start queues
 * message 0, which reports position and duration and requeues itself every second, while pause,
 * release, reset and completion remove or cancel that loop. The expected order is setDataSource,
 * then prepareAsync, then start once the prepared listener fires.
 */
package com.pelvolio.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统媒体播放器
 */
public class SystemMediaPlayer extends AbstractMediaPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    private static final Logger LOG = LoggerFactory.getLogger(SystemMediaPlayer.class);
    // 播放器
    private MediaPlayer mediaPlayer;

    /**
     * Created without a Looper, this Handler binds to the thread that builds the player, so
     * progress callbacks run on that thread. Message 0 reports progress and reschedules itself
     * 1000 ms later; message 1 removes any queued message 0, which ends the loop.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (onProgressListener != null) {
                        onProgressListener.onProgress(SystemMediaPlayer.this, getCurrentPosition(), mediaPlayer
                                .getDuration());
                    }
                    sendEmptyMessageDelayed(0, 1000);
                    break;
                case 1:
                    removeMessages(0);
                    break;
            }
        }
    };

    /**
     * @param context
     */
    public SystemMediaPlayer(Context context) {
        // Registers this object for the four MediaPlayer callbacks that are relayed to the
        // base-class listeners below.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
    }

    /**
     * @return 获取当前播放进度
     */
    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * 开始播放
     */
    public void start() {
        try {
            mediaPlayer.start();
            if (onStartListener != null) {
                onStartListener.onStart(this, mediaPlayer.getCurrentPosition());
            }
            // Removing before queuing keeps a single progress loop when start is called again
            // while already running. If mediaPlayer.start throws, the exception is printed,
            // onStart is not called and no progress is scheduled.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void preload(String source) {
        LOG.error("Preload is not implemented in this case");
    }

    /**
     * 暂停播放
     */
    public void pause() {
        mediaPlayer.pause();
        handler.removeMessages(0);
        if (onPauseListener != null) {
            onPauseListener.onPause(this);
        }
    }

    /**
     * 重置播放器
     */
    public void reset() {
        // The progress loop is ended by queuing message 1, so it only takes effect when the
        // handler next runs, after mediaPlayer.reset has returned.
        handler.sendEmptyMessage(1);
        mediaPlayer.reset();
    }

    /**
     * 释放播放器
     */
    public void release() {
        handler.removeMessages(0);
        mediaPlayer.release();
    }

    /**
     * 准备播放
     */
    public void prepareAsync() {
        try {
            // 这里将准备播放的方法委托给内部的MediaPlayer类去进行异步处理
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failing prepareAsync is reported through the same path as a player error, with
            // MEDIA_ERROR_UNKNOWN as the code.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * 定位到指定时间播放音频
     */
    public void seekTo(long msec) {
        mediaPlayer.seekTo((int) msec);
    }

    /**
     * 设置播放资源
     */
    public void setDataSource(String source) {
        // The source is stored before the call, so getSource returns it even when setDataSource
        // throws; that exception is only printed.
        this.source = source;
        try {
            mediaPlayer.setDataSource(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        mediaPlayer.stop();
    }

    public void onSeekComplete(MediaPlayer mp) {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
        LOG.info("Seek complete");
    }

    public void onPrepared(MediaPlayer mp) {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (onErrorListener != null) {
            onErrorListener.onError(this, what);
        }
        // Returning true tells MediaPlayer the error was handled, so it does not go on to call
        // onCompletion. Only the what code reaches the listener, and extra is dropped.
        return true;
    }

    public void onCompletion(MediaPlayer mp) {
        // Ends the progress loop before the completion listener runs.
        handler.sendEmptyMessage(1);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }
}
