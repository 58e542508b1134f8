/*
 * Uploads stored statistic events in the background each time the service is started with an
 * intent. Only one upload thread runs at a time. A start that arrives while sending is set marks
 * pendingReport, and the finishing thread checks that flag under the shared lock and reruns the
 * upload, so events stored in the meantime are sent.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beltevel.myradio.pelvolio.util.ListUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsService extends Service {
	private static final Logger logger = LoggerFactory.getLogger(StatisticsService.class);
	/**
	 * Static lock guarding sending and pendingReport across the starting thread and the worker
	 * thread.
	 */
	public static Object lock = new byte[0];
	private boolean sending = false;
	private boolean pendingReport = false;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			uploadEvents();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void uploadEvents() {
		synchronized (lock) {
			if (sending) {
				logger.error("send thread has not finished, break!");
				pendingReport = true;
			} else {
				pendingReport = false;

				// Loading happens on the calling thread inside the lock; only the uploads run on
				// the new thread.
				final List<StatisticEvent> events = EventStore.getInstance(getApplicationContext()).loadEvents();
				if (ListUtils.isEmpty(events)) {
					logger.error("--- has no event to send!");
				} else {
					sending = true;
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							logger.info("--- upload start");

							try {
								for (StatisticEvent event : events) {
									uploadEvent(event);
								}
							} catch (Throwable e) {
								e.printStackTrace();
							}
							boolean retry;
							// The flags are cleared and read under the lock, so a start that
							// arrives just before this point is not lost.
							synchronized (lock) {
								sending = false;
								retry = pendingReport;
							}
							logger.info("--- upload completed");

							if (retry) {
								logger.error("--- has unsended event, try to report!");
								uploadEvents();
							}
						}
					});
					thread.start();
				}
			}
		}
	}

	private void uploadEvent(StatisticEvent event) throws Throwable {
		if (event != null) {
			EventUploader task = new EventUploader(getApplicationContext(), event);
			task.upload();
		}
	}
}
