package com.pelvolio.mediaplayer;

/**
 * 抽象媒体播放器,作为所有播放器的基类
 * 
 */
public abstract class AbstractMediaPlayer {

	/**
	 * Set by setDataSource in subclasses and returned by getSource as is. It stays null until the
	 * first setDataSource call.
	 */
	protected String source;
	// 准备完成监听器
	protected OnPreparedListener onPreparedListener = null;
	// 播放错误监听器
	protected OnErrorListener onErrorListener = null;
	// 播放进度监听器
	protected OnProgressListener onProgressListener = null;
	// 播放完成监听器
	protected OnCompletionListener onCompletionListener = null;
	// 暂停监听器
	protected OnPauseListener onPauseListener = null;
	// 停止监听器
	protected OnStopListener onStopListener = null;
	// 重置监听器
	protected OnResetListener onResetListener = null;
	// 定位完成监听器
	protected OnSeekCompleteListener onSeekCompleteListener = null;
	// 播放开始监听器
	protected OnStartListener onStartListener = null;

	/**
	 * 准备完成监听器
	 * 
	 * 
	 */
	public static interface OnPreparedListener {
		/**
		 * 准备完成时调用的方法
		 * 
		 * @param mediaPlayer
		 * 
		 */
		void onPrepared(AbstractMediaPlayer mediaPlayer);
	}

	/**
	 * 播放错误监听器
	 * 
	 * 
	 */
	public static interface OnErrorListener {
		/**
		 * 播放错误时调用的方法
		 * 
		 * @param mediaPlayer
		 * @param errorCode
		 */
		void onError(AbstractMediaPlayer mediaPlayer, int errorCode);
	}

	/**
	 * 播放进度监听器
	 * 
	 * 
	 */
	public static interface OnProgressListener {
		/**
		 * 播放进度改变时调用的方法
		 * 
		 * @param mediaPlayer
		 * @param currentPostion
		 * @param totalDuration
		 */
		void onProgress(AbstractMediaPlayer mediaPlayer, long currentPostion,
				long totalDuration);
	}

	/**
	 * 播放完成监听器
	 * 
	 * 
	 */
	public static interface OnCompletionListener {
		/**
		 * 播放完成时调用的方法
		 * 
		 * @param mediaPlayer
		 */
		void onCompletion(AbstractMediaPlayer mediaPlayer);
	}

	/**
	 * 暂停监听器
	 * 
	 * 
	 */
	public static interface OnPauseListener {
		/**
		 * 暂停时调用的方法
		 * 
		 * @param mediaPlayer
		 */
		void onPause(AbstractMediaPlayer mediaPlayer);
	}

	/**
	 * 停止监听器
	 * 
	 * 
	 */
	public static interface OnStopListener {
		/**
		 * 停止时调用的方法
		 * 
		 * @param mediaPlayer
		 */
		void onStop(AbstractMediaPlayer mediaPlayer);
	}

	/**
	 * 重置监听器
	 * 
	 * 
	 */
	public static interface OnResetListener {
		/**
		 * 重置时调用的方法
		 * 
		 * @param mediaPlayer
		 */
		void onReset(AbstractMediaPlayer mediaPlayer);
	}

	/**
	 * 定位完成监听器
	 * 
	 * 
	 */
	public static interface OnSeekCompleteListener {
		/**
		 * 定位完成时调用的方法
		 * 
		 * @param mediaPlayer
		 */
		void onSeekComplete(AbstractMediaPlayer mediaPlayer);
	}

	/**
	 * 播放开始监听器
	 * 
	 * 
	 */
	public static interface OnStartListener {
		/**
		 * 播放开始时调用的方法
		 * 
		 * @param mediaPlayer
		 * @param currentPostion
		 */
		void onStart(AbstractMediaPlayer mediaPlayer,
				long currentPostion);
	}

	/**
	 * 设置准备完成监听器
	 * 
	 * @param listener
	 */
	public void setOnPreparedListener(OnPreparedListener listener) {
		// Each event holds a single listener. Setting one replaces the previous one, and passing
		// null clears it. Every field starts null, so subclasses must check before calling.
		this.onPreparedListener = listener;
	}

	/**
	 * 设置播放错误监听器
	 * 
	 * @param listener
	 */
	public void setOnErrorListener(OnErrorListener listener) {
		this.onErrorListener = listener;
	}

	/**
	 * 设置播放进度监听器
	 * 
	 * @param listener
	 */
	public void setOnProgressListener(OnProgressListener listener) {
		// Position and duration arrive in the units the subclass reports. SystemMediaPlayer passes
		// MediaPlayer milliseconds about once a second while its progress loop runs.
		this.onProgressListener = listener;
	}

	/**
	 * 设置播放完成监听器
	 * 
	 * @param listener
	 */
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	/**
	 * 设置暂停监听器
	 * 
	 * @param listener
	 */
	public void setOnPauseListener(OnPauseListener listener) {
		this.onPauseListener = listener;
	}

	/**
	 * 设置停止监听器
	 * 
	 * @param listener
	 */
	public void setOnStopListener(OnStopListener listener) {
		this.onStopListener = listener;
	}

	/**
	 * 设置重置监听器
	 * 
	 * @param listener
	 */
	public void setOnResetListener(OnResetListener listener) {
		this.onResetListener = listener;
	}

	/**
	 * 设置定位完成监听器
	 * 
	 * @param listener
	 */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		this.onSeekCompleteListener = listener;
	}

	/**
	 * 设置播放开始监听器
	 * 
	 * @param listener
	 */
	public void setOnStartListener(OnStartListener listener) {
		// Called after start with the position playback starts from, so resuming mid-item reports
		// a non-zero value.
		this.onStartListener = listener;
	}

	/**
	 * 定位到指定时间继续播放
	 * 
	 * @param msec
	 */
	public abstract void seekTo(long msec);

	/**
	 * 预加载资源
	 * 
	 * @param source
	 */
	public abstract void preload(String source);

	/**
	 * 暂停播放
	 */
	public abstract void pause();

	/**
	 * 准备播放资源
	 */
	public abstract void prepareAsync();

	/**
	 * 开始播放, 需要调用setDataSource方法指定需要播放的资源,调用{@link #prepareAsync() prepareAsync} 后才能开始播放
	 */
	public abstract void start();

	/**
	 * 停止播放
	 */
	public abstract void stop();

	/**
	 * 重置播放器
	 */
	public abstract void reset();

	/**
	 * 释放播放器资源
	 */
	public abstract void release();

	/**
	 * 设置播放资源
	 * 
	 * @param source
	 *            资源路径
	 */
	public abstract void setDataSource(String source);

	/**
	 * @return 返回当前播放资源
	 */
	public String getSource() {
		// In SystemMediaPlayer this is the last value passed to setDataSource, even when the
		// underlying player threw on it.
		return source;
	}
}
