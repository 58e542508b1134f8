/*
 * Process-wide singleton that turns app calls into statistics events, stores them in EventStore,
 * and starts StatisticsService whenever a network is available so stored events can be uploaded.
 * Its constructor loads a persisted sequence counter, installs a crash handler that records
 * uncaught throwables as MessageEvents, and registers a network listener that starts the service
 * again on reconnect. Most send methods store on the calling thread; dispatch() and the methods
 * that use it store on an AsyncTask background thread.
 */
package com.beltevel.myradio.pelvolio.statistics;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.dao.NetworkMonitor;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.HashUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatisticsManager {
    private static final Logger LOG = LoggerFactory.getLogger(StatisticsManager.class);

    /**
     * volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    private static volatile StatisticsManager instance;
    private Context context;
    private NetworkMonitor networkMonitor;

    /**
     * Only the context from the first call is kept for the life of the process; contexts passed
     * later are ignored.
     */
    public static StatisticsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor starts the service and registers the listener, so constructing the singleton
     * already has side effects beyond holding state.
     */
    private StatisticsManager(Context context) {
        this.context = context;
        loadSequence();
        //初始化CrashHandler
        initCrashHandler();
        // 开启统计服务
        ensureStatisticsService();

        networkMonitor = NetworkMonitor.getInstance(this.context.getApplicationContext());
        networkMonitor.registerNetworkStatusChangeListener(networkListener);
    }

    /**
     * Status values 1 and 2 both count as connected; every other value is only logged.
     */
    private NetworkMonitor.OnNetworkStatusChangedListener networkListener =
            new NetworkMonitor.OnNetworkStatusChangedListener() {

                @Override
                public void onStatusChanged(int newStatus, int oldStatus) {
                    LOG.debug("NetworkMonitor: newStatus {}, oldStatus {}", newStatus, oldStatus);

                    if (newStatus == 2) {
                        onNetworkConnected();
                    } else if (newStatus == 1) {
                        onNetworkConnected();
                    }
                }
            };

    /**
     * Checks availability again before starting the service, because a status change alone is not
     * taken as proof of a usable network.
     */
    private void onNetworkConnected() {
        LOG.info("NetworkMonitor: onNetworkConnected");

        if (NetworkUtil.isNetworkAvailable(context)) {
            ensureStatisticsService();
        }
    }

    /**
     * Overwrites the static sequence with the action index persisted in AppPrefs, so numbering
     * continues across restarts.
     */
    public void loadSequence() {
        sequence = AppPrefs.getActionIndex(context);
    }

    /**
     * Returns the current value, then stores the incremented one. For example, a loaded value of 5
     * returns 5 and persists 6. synchronized gives concurrent callers distinct values.
     */
    public synchronized long nextSequence() {
        long result = sequence;
        sequence++;
        AppPrefs.setActionIndex(context, sequence);
        return result;
    }

    /**
     * 注册一个闪退的异常捕获类
     */
    public void initCrashHandler() {
        LOG.info("-----> initCrashHandler <-----");
        // Listener that converts a crash into a stored error event through reportCrash().
        CrashHandler cc = CrashHandler.getInstance();
        cc.init(context.getApplicationContext());
        cc.setCrashListener(new CrashHandler.CrashListener() {
            @Override
            public void onCrash(Throwable th) {
                LOG.info("-----> oncrash <-----");
                reportCrash(th);
            }

        });
    }

    /**
     * Static, so it starts at 1 until loadSequence() replaces it.
     */
    private static long sequence = 1;

    /**
     * 发送错误报告
     */
    public void sendEvent(String eventCode, String pageCode) {
        MessageEvent event = new MessageEvent(context);
        event.setEventCode(eventCode);
        event.setPage(pageCode);
        storeEvent(event);
    }

    /**
     * 发送错误报告，错误内容为当前发生错误的堆栈信息
     */
    private void reportCrash(Throwable t) {
        // A null throwable is ignored. The full stack trace, decoded with the platform default
        // charset, becomes the event message under the fixed code "999999".
        if (t != null) {
            try {
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(ba);
                t.printStackTrace(pw);
                pw.flush();
                byte[] b = ba.toByteArray();

                String errors = new String(b);

                MessageEvent event = new MessageEvent(context);
                // The current session id is carried in the playId field of the error event.
                event.setPlayId(getSessionId());
                event.setEventCode("999999");
                event.setMessage(errors);
                storeEvent(event);
            } catch (Throwable e) {
                LOG.error("reportCrashMessage error: {}", t.getMessage());
            }
        }
    }

    /**
     * Empty until updateSessionId() gets a non-empty audio id.
     */
    private String sessionId = "";

    /**
     * @param audioid audioId为播放的音频id，将该音频Id与系统时间戳生成sessionId
     */
    public void updateSessionId(String audioid) {
        // An empty audio id keeps the previous session. Hashing the id together with the current
        // milliseconds gives a new session id even when the same audio is played again.
        if (!StringUtils.isEmpty(audioid)) {
            sessionId = HashUtils.hash(audioid + System.currentTimeMillis());
        }
    }

    /**
     * 获取sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Page is set to the event code. The event is built with the manager's own context and stored
     * off the calling thread via dispatch().
     */
    public void sendEventWithCode(Context context, String eventCode) {
        if (!TextUtils.isEmpty(eventCode)) {
            PlaybackEvent event = new PlaybackEvent(this.context);
            event.setEventCode(eventCode);
            event.setPage(eventCode);
            dispatch(event);
        }
    }

    public void sendEventWithType(Context context, String eventCode, String type) {
        if (!TextUtils.isEmpty(eventCode)) {
            PlaybackEvent event = new PlaybackEvent(this.context);
            event.setEventCode(eventCode);
            event.setPage(eventCode);
            event.setEventType(type);
            dispatch(event);
        }
    }

    /**
     * A new AsyncTask runs for each event, so the EventStore insert happens on a background thread
     * and not on the caller's thread.
     */
    public void dispatch(PlaybackEvent event) {
        EventSendTask task = new EventSendTask();
        task.execute(event);
    }

    private class EventSendTask extends AsyncTask<PlaybackEvent, Void, String> {
        @Override
        protected String doInBackground(PlaybackEvent... params) {
            PlaybackEvent event = params[0];
            sendIfValid(event);
            return null;
        }
    }

    /**
     * Uses the fixed event code "300008", so the empty-code check in sendIfValid() always passes
     * for these events.
     */
    public void sendEventWithRefer(String eventtype, String pageCode, String radioid, String audioid,
                                   String refer) {
        PlaybackEvent event = new PlaybackEvent(context);
        event.setEventType(eventtype);
        event.setEventCode("300008");
        event.setPage(pageCode);
        event.setRadioId(radioid);
        event.setAudioId(audioid);
        event.setRefer(refer);
        dispatch(event);
    }

    /**
     * Silently drops a null event or one without an event code; otherwise it stores the event on
     * the current thread.
     */
    public void sendIfValid(PlaybackEvent event) {
        if (event != null) {
            if (TextUtils.isEmpty(event.getEventCode())) {
                return;
            }
            storeEvent(event);
        }
    }

    public void sendEventWithPage(String eventcode, String pageCode) {

        if (!TextUtils.isEmpty(eventcode)) {

            PlaybackEvent event = new PlaybackEvent(context);
            event.setEventCode(eventcode);
            event.setPage(pageCode);
            storeEvent(event);
        }
    }

    /**
     * Uses fixed event and page codes and has no empty check, so it is stored for any radio id,
     * including null.
     */
    public void sendRadioEvent(String radioid, String eventType) {
        PlaybackEvent event = new PlaybackEvent(context);
        event.setEventCode("300025");
        event.setPage("200009");
        event.setRadioId(radioid);
        event.setEventType(eventType);
        storeEvent(event);
    }

    public void sendEventWithIdAndRefer(String eventcode, String pageCode, String eventid,
                                        String eventtype, String value) {

        if (!TextUtils.isEmpty(eventcode)) {
            PlaybackEvent event = new PlaybackEvent(context);
            event.setEventCode(eventcode);
            event.setPage(pageCode);
            event.setEventId(eventid);
            event.setEventType(eventtype);
            // refer is set only for a non-empty value; otherwise it is left as the event was
            // constructed.
            if (!TextUtils.isEmpty(value)) {
                event.setRefer(value);
            }
            storeEvent(event);
        }
    }

    /**
     * @Description: 登录类型和登录结果
     */
    public void sendLoginEvent(String eventtype, String result) {

        if (!TextUtils.isEmpty(eventtype)) {
            PlaybackEvent event = new PlaybackEvent(context);
            // 登陆类型
            event.setEventType(eventtype);
            event.setEventCode("300007");
            event.setPage("300007");
            event.setResult(result);
            storeEvent(event);
        }

    }

    public void sendRadioAudioEvent(String eventcode, String pageCode, String radioid, String audioid) {
        if (!TextUtils.isEmpty(eventcode)) {
            PlaybackEvent event = new PlaybackEvent(context);
            event.setEventCode(eventcode);
            event.setPage(pageCode);
            event.setRadioId(radioid);
            event.setAudioId(audioid);
            storeEvent(event);
        }
    }

    public void sendEventWithId(String eventcode, String pageCode, String eventid) {
        if (!TextUtils.isEmpty(eventcode)) {
            PlaybackEvent event = new PlaybackEvent(context);
            event.setEventCode(eventcode);
            event.setPage(pageCode);
            event.setEventId(eventid);
            storeEvent(event);
        }
    }

    /**
     * Stored under the fixed code "300016" with no input checks.
     */
    public void sendResultEvent(String pageCode, String eventtype, String result) {
        PlaybackEvent event = new PlaybackEvent(context);
        event.setEventCode("300016");
        event.setPage(pageCode);
        event.setEventType(eventtype);
        event.setResult(result);
        storeEvent(event);
    }

    /**
     * @param audioids 音频Id列表
     */
    public void sendAudioIds(String audioids) {
        // An AudioEvent is built without a context. Its id string is later uploaded as the recycle
        // request's "data" parameter.
        if (!TextUtils.isEmpty(audioids)) {
            AudioEvent event = new AudioEvent();
            event.setAudioId(audioids);
            storeEvent(event);

        }
    }

    /**
     * Starts the service even when event is null. Exceptions are only logged, so callers never
     * learn that storing failed.
     */
    private void storeEvent(StatisticEvent event) {
        try {
            if (event != null) {
                EventStore.getInstance(context).insert(event);
            }
            ensureStatisticsService();
        } catch (Exception e) {
            LOG.error("toSend error: {}", e);
        }
    }

    /**
     * Does nothing when offline; stored events then wait for the network listener to start the
     * service later. Starting a service that is already running delivers another start command to
     * it.
     */
    private void ensureStatisticsService() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            Intent intent = new Intent(context, StatisticsService.class);
            context.startService(intent);
        }
    }

    /**
     * @Description: 播放时长的一些信息
     */
    public void sendPlaybackEvent(String eventcode, String pageCode, String radioid, String audioid,
                                  String playtime, String duration, String type) {

        if (!TextUtils.isEmpty(eventcode)) {
            PlaybackEvent event = new PlaybackEvent(context);
            event.setEventCode(eventcode);
            event.setPage(pageCode);
            event.setRadioId(radioid);
            event.setAudioId(audioid);
            event.setPlayTime(playtime);
            event.setDuration(duration);
            event.setEventType(type);

            storeEvent(event);
        }

    }

    /**
     * Unlike the other PlaybackEvent senders, this one sets no page code.
     */
    public void sendDurationEvent(String event, String radioid, String audioid, String eventtype,
                                  String start, String end) {
        if (!TextUtils.isEmpty(event)) {
            PlaybackEvent playbackEvent = new PlaybackEvent(context);
            playbackEvent.setEventCode(event);
            playbackEvent.setEventType(eventtype);
            playbackEvent.setRadioId(radioid);// 电台Id
            playbackEvent.setAudioId(audioid);// 声音Id
            playbackEvent.setStartTime(start);// 开始时间
            playbackEvent.setEndTime(end);// 结束时间
            storeEvent(playbackEvent);
        }
    }
}
