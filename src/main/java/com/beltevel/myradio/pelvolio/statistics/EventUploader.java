/*
 * Sends one stored statistics event to the server, blocks the calling thread until a response
 * arrives or sixty seconds pass, and then removes the event from EventStore if the upload
 * succeeded or could not be dispatched at all. upload() calls dispatchUpload(), which picks a
 * request by event type and passes two listeners to StatisticsDao. The listeners and upload()
 * share lock, responded and uploadDone. The callbacks must run on a thread other than the one
 * calling upload(), or the wait always runs to its timeout.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltevel.myradio.pelvolio.dao.StatisticsDao;
import com.beltevel.myradio.pelvolio.util.UrlUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventUploader {
    private static final String TAG = EventUploader.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(EventUploader.class);

    /**
     * Monitor shared by upload() and both listeners; an empty array serves only as an object to
     * synchronize and wait on.
     */
    private Object lock = new byte[0];
    /**
     * Set only by the success listener, and the single flag upload() checks to tell a successful
     * response apart from an error or a timeout.
     */
    private boolean uploadDone = false;
    /**
     * Set by either listener inside lock before notifying, and checked by upload() before waiting,
     * so a response that comes back before upload() reaches wait() is not missed.
     */
    private boolean responded = false;
    private Response.Listener<String> successListener =
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    LOG.info("upload success, id: {}, response: {}", event.getId(), response);
                    uploadDone = true;
                    synchronized (lock) {
                        responded = true;
                        lock.notify();
                    }
                }
            };

    /**
     * Signals the waiting thread without setting uploadDone, so a failed response leaves the event
     * in the store.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LOG.error("upload fail, id: {}, error: {}", event.getId(), error);
            synchronized (lock) {
                responded = true;
                lock.notify();
            }
        }
    };

    protected Context context;
    protected StatisticEvent event;

    public EventUploader(Context context, StatisticEvent event) {
        this.context = context;
        this.event = event;
    }

    /**
     * The type code selects the branch in dispatchUpload(): 1 for common, 2 for error and 3 for
     * recycle events.
     */
    public int getEventType() {
        return this.event.getType();
    }

    /**
     * Runs synchronously: it dispatches the request, waits on lock, and then decides whether to
     * delete the stored event.
     */
    public void upload() {
        LOG.info("upload start, id: {}", event.getId());
        boolean error = false;
        try {
            dispatchUpload();
            synchronized (lock) {
                try {
                    if (!responded) {
                        // Waits at most 60 * 1000 ms. If no listener fires in that time, responded
                        // and uploadDone stay false and the event is kept.
                        lock.wait(60 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that wait() cleared, so callers further up can
                    // still see the interruption.
                    Thread.currentThread().interrupt();
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            error = true;
        }
        // Only a success response or a thrown failure deletes the event; an error response or a
        // timeout keeps it.
        if (uploadDone || error) {
            EventStore.getInstance(context).deleteEvent(event.getId());
            LOG.info("upload success, delete id: {}", event.getId());
        }
    }

    /**
     * Any type other than 1, 2 or 3 sends nothing, so no listener fires and upload() waits the
     * full timeout and keeps the event.
     */
    private void dispatchUpload() {
        int eventType = getEventType();
        if (eventType == 1) {
            String params = buildCommonParams();
            LOG.info("upload common event: {}", params);
            StatisticsDao.getInstance(context, TAG).executeCommonEventUploadRequest(params, successListener, errorListener);

        } else if (eventType == 2) {
            Map<String, String> params = buildErrorParams();
            LOG.info("upload error event: {}", params.toString());
            StatisticsDao.getInstance(context, TAG).executeErrorEventUploadRequest(params, successListener, errorListener);

        } else if (eventType == 3) {
            Map<String, String> params = buildRecycleParams();
            LOG.info("upload recycle event: {}", params.toString());
            StatisticsDao.getInstance(context, TAG).executeRecycleEventUploadRequest(params, successListener, errorListener);
        }

    }

    /**
     * Builds an encoded parameter string from the PlaybackEvent fields in a fixed order. For any
     * other event class it returns an empty string.
     */
    private String buildCommonParams() {
        StringBuilder sb = new StringBuilder();
        if (event instanceof PlaybackEvent) {
            PlaybackEvent ev = (PlaybackEvent) event;
            UrlUtil.appendEncodedParam(sb, "installid", ev.getInstallId());
            UrlUtil.appendEncodedParam(sb, "uid", ev.getUid());
            UrlUtil.appendEncodedParam(sb, "udid", ev.getUdid());
            UrlUtil.appendEncodedParam(sb, "sessionid", ev.getSessionId());
            UrlUtil.appendEncodedParam(sb, "imsi", ev.getImsi());
            UrlUtil.appendEncodedParam(sb, "operator", ev.getCarrierOperator());
            UrlUtil.appendEncodedParam(sb, "network", ev.getNetwork());
            UrlUtil.appendEncodedParam(sb, "lon", ev.getLongitude());
            UrlUtil.appendEncodedParam(sb, "lat", ev.getLat());
            UrlUtil.appendEncodedParam(sb, "timestamp", ev.getTimestamp());
            UrlUtil.appendEncodedParam(sb, "action", ev.getActionIndex());
            UrlUtil.appendEncodedParam(sb, "eventcode", ev.getEventCode());
            UrlUtil.appendEncodedParam(sb, "playid", ev.getPlayId());
            UrlUtil.appendEncodedParam(sb, "page", ev.getPage());
            UrlUtil.appendEncodedParam(sb, "type", ev.getEventType());
            UrlUtil.appendEncodedParam(sb, "eventid", ev.getEventId());
            UrlUtil.appendEncodedParam(sb, "result", ev.getResult());
            UrlUtil.appendEncodedParam(sb, "radioid", ev.getRadioId());
            UrlUtil.appendEncodedParam(sb, "audioid", ev.getAudioId());
            UrlUtil.appendEncodedParam(sb, "refer", ev.getRefer());
            UrlUtil.appendEncodedParam(sb, "playtime", ev.getPlayTime());
            UrlUtil.appendEncodedParam(sb, "duration", ev.getDuration());
            UrlUtil.appendEncodedParam(sb, "starttime", ev.getStartTime());
            UrlUtil.appendEncodedParam(sb, "endtime", ev.getEndTime());
        }
        return sb.toString();
    }

    /**
     * A LinkedHashMap keeps the keys in insertion order, so the logged map lists them as added. A
     * non-MessageEvent yields an empty map.
     */
    private Map<String, String> buildErrorParams() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (event instanceof MessageEvent) {
            MessageEvent ev = (MessageEvent) event;
            map.put("installid", ev.getInstallId());
            map.put("uid", ev.getUid());
            map.put("udid", ev.getUdid());
            map.put("sessionid", ev.getSessionId());
            map.put("imsi", ev.getImsi());
            map.put("operator", ev.getCarrierOperator());
            map.put("network", ev.getNetwork());
            map.put("lon", ev.getLongitude());
            map.put("lat", ev.getLat());
            map.put("timestamp", ev.getTimestamp());
            map.put("action", ev.getActionIndex());
            map.put("eventcode", ev.getEventCode());
            map.put("playid", ev.getPlayId());
            map.put("page", ev.getPage());
            map.put("message", ev.getMessage());
        }

        return map;
    }

    /**
     * Puts the AudioEvent's audio id string, which sendAudioIds fills with a list of ids, under
     * the single key "data".
     */
    private Map<String, String> buildRecycleParams() {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (event instanceof AudioEvent) {
            AudioEvent ev = (AudioEvent) event;
            map.put("data", ev.getAudioId());
        }
        return map;
    }
}
