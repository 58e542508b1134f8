/*
 * Runs playback for the app as a single shared instance that binds to PlayerService and keeps the
 * binder it returns. The public play methods build a radio entry from history, downloads, data
 * items or audio lists, hand it to RadioPlaylistManager, and pass the item that manager picks into
 * play(). play() never calls the service directly: it posts a message to playHandler, which
 * absorbs bursts of requests, starts the item through the binder, records the item it replaces in
 * history and sends statistics events. Service state callbacks update the notification, report the
 * first playing state, time progress ticks to detect stalls, and choose what to play when an item
 * ends. Calls made before the service connects are queued as tasks or listeners and replayed in
 * onServiceConnected.
 */
package com.beltevel.myradio.pelvolio.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.auto.AutoManager;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.PlayerRadioListItem;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.history.HistoryDbManager;
import com.beltevel.myradio.pelvolio.history.HistoryItem;
import com.beltevel.myradio.pelvolio.home.ActivityStack;
import com.beltevel.myradio.pelvolio.home.PlayItemManager;
import com.beltevel.myradio.pelvolio.home.PlayItemManager.PlayItemInfoListener;
import com.beltevel.myradio.pelvolio.home.RadioPlaylistManager;
import com.beltevel.myradio.pelvolio.home.RadioPlaylistManager.PlaylistReadyListener;
import com.beltevel.myradio.pelvolio.home.RadioPlaylistManager.RadioItemReadyListener;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.IntentLauncher;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UrlUtil;
import com.pelvolio.mediaplayer.NotificationHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the Context from the first getInstance call for its whole life. Later calls return the
 * same object and ignore their argument.
 */
public class PlayerManager {
    /**
     * Marked volatile so the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile PlayerManager instance;

    private static final Logger logger = LoggerFactory.getLogger(PlayerManager.class);

    /**
     * Wall-clock time of the latest play() request. Starting at 0 means the first request is never
     * delayed, because its gap from 0 is far above 1000 ms.
     */
    private long lastPlayRequestTime = 0;

    /**
     * Divisor that turns milliseconds into whole seconds by integer division, so 125900 ms becomes
     * 125.
     */
    private int millisPerSecond = 1000;

    /**
     * Time of the latest progress callback. 0 means no tick has been seen since the last item
     * change, pause or resume, so the next gap is not measured.
     */
    private long unsmoothStartTime = 0;

    private Context context;
    private PlayerService.PlayerBinder binder;

    /**
     * Work queued while binder is null. It is drained in FIFO order once the service connects.
     */
    private Queue<Runnable> pendingTasks;
    /**
     * Listeners registered before the service connected. They are moved onto the binder in
     * registration order and then the list is cleared.
     */
    private List<PlayerService.PlayerStateListener> pendingListeners = new ArrayList<PlayerService.PlayerStateListener>();

    /**
     * While true, an ending item moves on within the current radio before switching radios.
     * exitLockMode clears it and tells lockModeListener.
     */
    private boolean lockMode = false;
    private OnLockModeChangedListener lockModeListener;

    private List<OnPlayingItemChangedListener> playingItemListeners = new ArrayList<OnPlayingItemChangedListener>();

    /**
     * The item playHandler last passed to binder.play. It can differ from PlayItemManager's
     * current item, which the event reports read instead.
     */
    private PlayItem currentItem;

    /**
     * Ensures onPlayerPlaying sends one start report per item. It is reset only when a new item
     * starts, so resuming after a pause does not report again.
     */
    private boolean playReported = false;

    /**
     * What 1 starts the item carried in its Bundle; what 2 is the stall timer armed by
     * reportProgress. The no-argument Handler uses the creating thread's Looper, so both run on
     * that thread.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PlayItem nextItem = null;
                    if (msg.getData() != null) {
                        // The key must match the one play() uses when it fills the Bundle.
                        nextItem = msg.getData().getParcelable("KEY_PLAY_ITEM");
                    }

                    // With no binder yet, the request is dropped rather than queued.
                    if (binder != null && nextItem != null) {
                        try {
                            // the service starts the item at its position (0, or where history left it)
                            binder.play(nextItem);



                            // The history record and end report must use the previous item, so
                            // they run before currentItem is overwritten below. If binder.play
                            // throws, none of these steps run and currentItem keeps the old item.
                            if (currentItem != null) {
                                HistoryDbManager.getInstance(context).recordPlay(currentItem);
                                // report item play end before play next
                                reportPlayEnd(currentItem);
                            }

                            currentItem = nextItem;
                            // Prevents the gap between the old item's last tick and the new item's
                            // first tick from being counted as a stall.
                            unsmoothStartTime = 0;

                            // 上报节目id
                            StatisticsManager.getInstance(context).updateSessionId(nextItem.getAudioId() + "");

                            // report item play ready before to play
                            reportPlayReady(nextItem);
                            // Lets the coming onPlayerPlaying callback send the start report for
                            // this new item.
                            playReported = false;

                            // first progress offset
                            playHandler.removeMessages(2);

                            // count playback
                            StatisticsManager.getInstance(context).sendAudioIds(String.valueOf(nextItem.getAudioId()));

                            // Listeners hear of the change only after the binder accepted the
                            // item.
                            notifyPlayingItemChanged();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // 流畅延时上报
                case 2:
                    // Fires only when no progress tick has arrived for 2 seconds since the
                    // previous one. Each tick reschedules this message, and pause, item end and a
                    // new item cancel it. arg1 carries the progress value of the last tick.
                    logger.info("play unsmooth start");

                    PlayerRadioListItem unsmoothRadio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
                    PlayItem unsmoothItem = PlayItemManager.getInstance(context).getCurrentPlayItem();

                    // The report reads PlayItemManager's current item rather than currentItem and
                    // is skipped if either that item or the radio is missing.
                    if (unsmoothRadio != null && unsmoothItem != null) {
                        StatisticsManager.getInstance(context).sendPlaybackEvent("300030",
                                "",
                                String.valueOf(unsmoothRadio.getRadioId()),
                                String.valueOf(unsmoothItem.getAudioId()),
                                String.valueOf(msg.arg1),
                                "",
                                "");
                    }
                    break;
            }
        }
    };

    /**
     * The binder is null until onServiceConnected runs. Until then, play requests are dropped,
     * tasks are queued and listeners wait in pendingListeners.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (PlayerService.PlayerBinder) service;

            // Queued tasks run before any listener is attached, so callbacks from work they start
            // may reach only playerStateListener at first.
            runPendingTasks();
            // bind service to ui just to get state, so remove it on exit
            try {
                // Adds the internal listener first, then the waiting external ones in the order
                // they were registered.
                binder.addPlayerStateListener(playerStateListener);

                // 将启动AndroidService前注册的Listeners在Service启动后添加到binder中.
                for (PlayerService.PlayerStateListener listener : pendingListeners) {
                    binder.addPlayerStateListener(listener);
                }
                // Clearing prevents a later reconnect from adding the same listeners twice.
                pendingListeners.clear();
            } catch (RemoteException e) {
                logger.error("Add player state listener error.");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                // After this, binder is null, so add and remove calls fall back to the pending
                // list and play requests are dropped.
                binder.removePlayerStateListener(playerStateListener);
            } catch (RemoteException e) {
                logger.error("Remove player state listener error.");
            }
            binder = null;
        }
    };

    /**
     * Once RadioPlaylistManager has a radio ready, loads its playlist and plays its start item.
     * nextRadio and fetchMoreRadios receive this callback.
     */
    RadioItemReadyListener playlistCallback = new RadioItemReadyListener() {
        @Override
        public void onRadioItemReady() {
            startPlaylist();
        }
    };

    /**
     * Loads the ready radio's playlist with no listener, so nothing here starts playback.
     */
    RadioItemReadyListener clearListenerCallback = new RadioItemReadyListener() {
        @Override
        public void onRadioItemReady() {
            RadioPlaylistManager.getInstance(context).loadPlaylist(null);
        }
    };

    /**
     * Registered on the binder as soon as the service connects. It links service state to the
     * notification, the stall timing and the end-of-item logic.
     */
    private PlayerService.PlayerStateListener playerStateListener = new PlayerService.PlayerStateListener() {
        @Override
        public void onProgress(String type, int progress, int duraion) {
            // Each tick re-arms the 2-second stall timer and measures the gap since the previous
            // tick.
            reportProgress(progress, duraion);
        }

        @Override
        public void onIdle(PlayItem item) {
            // The notification shows the item in a non-playing state.
            mediaPlayer.update(item, false);
        }

        @Override
        public void onPlayerPreparing(PlayItem item) {
            mediaPlayer.update(item, false);
        }

        @Override
        public void onPlayerPlaying(PlayItem item) {
            mediaPlayer.update(item, true);
            // Only the first playing callback after a new item starts is reported. Later ones
            // after pauses or buffering are not.
            if (!playReported) {
                reportPlayStart(item);
                playReported = true;
            }
        }

        @Override
        public void onPlayerPaused(PlayItem item) {
            mediaPlayer.update(item, false);
            // Cancels the stall timer so a paused player is not reported as stalled.
            playHandler.removeMessages(2);
        }

        @Override
        public void onPlayerFailed(PlayItem item) {
            // A failure clears the item shown in the notification by passing null.
            mediaPlayer.update(null, false);
        }

        // Picks the next item when one finishes, going from the current radio's next item, to more
        // items or adjacent audio, to the next radio. Interrupted data is fetched before the
        // choice is made.
        @Override
        public void onPlayerEnd(PlayItem item) {
            playHandler.removeMessages(2);

            RadioPlaylistManager.getInstance(context).fetchInterruptedData();
            // Play mode 2 without lock switches straight to the next radio. Every other case first
            // asks for the next item in the current playlist.
            if (RadioPlaylistManager.getInstance(context).getCurrentRadio().getPlayMode() == 2 && !lockMode) {
                RadioPlaylistManager.getInstance(context).nextRadio(playlistCallback);
            } else {
                PlayItemManager.getInstance(context).playNextItem(new PlayItemInfoListener() {
                    @Override
                    public void onItemChanged(PlayItem item) {
                        play(item);
                    }

                    @Override
                    public void onNoItem() {
                        PlayerRadioListItem currentRadio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
                        int index = RadioPlaylistManager.getInstance(context).getCurrentIndex();
                        PlayerRadioListItem nextRadio = RadioPlaylistManager.getInstance(context).getRadio(index + 1);
                        // Stops at the last offline item when no offline radio follows, so
                        // playback never moves from downloaded audio to an online radio. It only
                        // shows an alert.
                        if (currentRadio.getIsOffline() && (nextRadio == null || !nextRadio.getIsOffline())) {
                            AutoManager.getInstance(context).showAlertOnOtherPlatform("已经是最后一个离线节目了");
                        } else if (RadioPlaylistManager.getInstance(context).getCurrentRadio().getPlaylistGeneratedMode() == 2 && !lockMode) {
                            RadioPlaylistManager.getInstance(context).nextRadio(playlistCallback);
                        } else {
                            // Locked, play mode 2, radio type "MY_RADIO_0" or "0": asks for the
                            // adjacent audio with 1, the same argument playNext uses. If none is
                            // found, the lock ends and the next radio starts.
                            if (RadioPlaylistManager.getInstance(context).getCurrentRadio().getPlayMode() == 2 && lockMode && (RadioPlaylistManager.getInstance(context).getCurrentRadio().getRadioType().equals("MY_RADIO_0") || RadioPlaylistManager.getInstance(context).getCurrentRadio().getRadioType().equals("0"))) {
                                RadioPlaylistManager.getInstance(context).loadAdjacentAudio(1, new PlayItemInfoListener() {
                                    @Override
                                    public void onItemChanged(PlayItem playItem) {
                                        play(playItem);
                                    }

                                    @Override
                                    public void onNoItem() {
                                        // Leaves lock mode before switching, so the lock listener
                                        // fires and the next radio plays unlocked.
                                        exitLockMode();
                                        RadioPlaylistManager.getInstance(context).
                                                nextRadio(playlistCallback);
                                    }
                                });
                            } else {
                                // Every other case loads more items of the current radio. When
                                // none remain, it drops the lock and moves to the next radio.
                                RadioPlaylistManager.getInstance(context).loadMoreItems(new PlayItemInfoListener() {
                                    @Override
                                    public void onItemChanged(PlayItem item) {
                                        play(item);
                                    }

                                    @Override
                                    public void onNoItem() {

                                        exitLockMode();

                                        RadioPlaylistManager.getInstance(context).nextRadio(playlistCallback);

                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Built from the application context. State callbacks update it and exit cancels it.
     */
    private NotificationHelper mediaPlayer;

    /**
     * Handles the three actions registered in the constructor. The play-or-pause action toggles
     * between pause and resume.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.pelvolio.PlayerManager.action.PLAY_OR_PAUSE".equals(intent.getAction())) {
                // isPlaying is false when there is no binder, and resume also does nothing then,
                // so the toggle has no effect before the service connects.
                if (isPlaying()) {
                    pause();
                } else {
                    resume();
                }
            } else if ("com.pelvolio.PlayerManager.action.NEXT".equals(intent.getAction())) {
                playNext();
            } else if ("com.pelvolio.PlayerManager.action.CLOSE".equals(intent.getAction())) {
                exit();
            }
        }
    };

    /**
     * Binding is asynchronous, so the binder stays null after the constructor returns.
     */
    private PlayerManager(Context context) {

        this.context = context;

        pendingTasks = new LinkedList<Runnable>();

        bindPlayerService();


        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvolio.PlayerManager.action.PLAY_OR_PAUSE");
        filter.addAction("com.pelvolio.PlayerManager.action.NEXT");
        filter.addAction("com.pelvolio.PlayerManager.action.CLOSE");
        // Registered on the given context. exit unregisters it from that same context.
        context.registerReceiver(controlReceiver, filter);

        mediaPlayer = NotificationHelper.getInstance(context.getApplicationContext());
    }

    /**
     * Drains the queue until poll returns null, so a task queued while others are running also
     * runs in this pass.
     */
    private void runPendingTasks() {
        Runnable r = pendingTasks.poll();
        while (r != null) {
            r.run();
            r = pendingTasks.poll();
        }
    }

    /**
     * Double-checked creation: the unlocked read avoids locking once the instance exists, and the
     * second check stops two threads from both constructing it.
     */
    public static PlayerManager getInstance(Context context) {
        if (instance == null) {
            // The lock is PlayItemManager's class object, so any other code synchronized on it
            // contends with this creation.
            synchronized (PlayItemManager.class) {
                if (instance == null) {
                    instance = new PlayerManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs the teardown steps in order and kills the process last, so every earlier step
     * completes. Because the process ends, the static instance is never reused afterwards.
     */
    public void exit() {
        ActivityStack.getInstance().finishAll();

        unbindPlayerService();

        mediaPlayer.cancelNotification();
        context.unregisterReceiver(controlReceiver);

        IntentLauncher.sendStopPlayerBroadcast(context);

        AutoManager.getInstance(context).closeActivePlugin();

        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void bindPlayerService() {
        Intent bind = new Intent(context, PlayerService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(bind, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindPlayerService() {
        context.unbindService(serviceConnection);
    }

    /**
     * Registers directly when connected. Otherwise it waits in pendingListeners until
     * onServiceConnected adds it.
     */
    public void addPlayerStateListener(PlayerService.PlayerStateListener listener) {
        if (binder != null) {
            try {
                binder.addPlayerStateListener(listener);
            } catch (RemoteException e) {
                logger.error("Add player state listener error.");
            }
        } else {
            // 在播放Service还未创建之前，跟某些Activity根据业务逻辑，有将PlayerStateListener注册到
            // 播放Service的需求，但在播放Service未被onCreate的时机下，serviceConnection中保持的binder也
            // 为null，将Listener添加至AndroidService连接候选集中
            pendingListeners.add(listener);
        }
    }

    /**
     * Before connection it removes the listener from the pending list, so the listener is never
     * attached later.
     */
    public void removePlayerStateListener(PlayerService.PlayerStateListener listener) {
        if (binder != null) {
            try {
                binder.removePlayerStateListener(listener);
            } catch (RemoteException e) {
                logger.error("Remove player state listener error.");
            }
        } else {
            pendingListeners.remove(listener);
        }
    }

    /**
     * Throttles bursts of requests. Requests at 0, 400 and 900 ms: the first is sent at once; the
     * second replaces any unsent start and is delayed to 1400; the third removes that and is
     * delayed to 1900. Only the last item of the burst starts.
     */
    public void play(PlayItem item) {
        Bundle data = new Bundle();
        data.putParcelable("KEY_PLAY_ITEM", item);

        // Removes any start that has not yet been handled, so at most one pending start exists.
        playHandler.removeMessages(1);

        Message msg = playHandler.obtainMessage(1);
        msg.setData(data);

        long curTime = System.currentTimeMillis();
        if (curTime - lastPlayRequestTime < 1000) {
            playHandler.sendMessageDelayed(msg, 1000);
        } else {
            playHandler.sendMessage(msg);
        }

        // Updated on every call, including delayed ones, so continuous rapid requests keep pushing
        // the start back.
        lastPlayRequestTime = curTime;
    }

    /**
     * Plays the radio at the given position in RadioPlaylistManager's list, starting from the
     * index it reports.
     */
    public void playIndex(int index) {
        RadioPlaylistManager.getInstance(context).playRadioAt(index, new PlaylistReadyListener() {

            @Override
            public void onPlaylistReady(List<PlayItem> playlist, int startIndex) {
                // List.get throws if startIndex is outside the playlist.
                play(playlist.get(startIndex));
            }
        });
    }

    /**
     * When the binder reports state 0, it loads and starts the playlist. Otherwise it restarts the
     * service and sends event 300021.
     */
    public void resume() {
        if (binder != null) {
            try {
                if (binder.isInState(0)) {
                    // if there is no play list play it
                    startPlaylist();
                } else {
                    binder.start();
                    reportEvent("300021");
                    // Resets the tick timing so the paused interval is not counted as a stall.
                    unsmoothStartTime = 0;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing without a binder. On success it sends event 300020 and resets stall timing.
     */
    public void pause() {
        if (binder != null) {
            try {
                binder.pause();
                reportEvent("300020");
                unsmoothStartTime = 0;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignored when there is no current item, or when the item is not offline and no network is
     * available. Offline items can seek without a network.
     */
    public void seek(int position) {
        PlayItem item = PlayItemManager.getInstance(context).getCurrentPlayItem();
        if (item == null || (!item.isOffline() && !NetworkUtil.isNetworkAvailable(context))) {
            return;
        }

        if (binder != null) {
            try {
                binder.seek(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the binder reports state 2. A missing binder or a RemoteException
     * gives false.
     */
    public boolean isPlaying() {
        try {
            if (binder != null && binder.isInState(2)) {
                return true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Tries the previous item in the current list first. Only radios of type "MY_RADIO_0" or "0"
     * with play mode 2 fall back to adjacent audio with 0; the rest show the no-previous message.
     */
    public void playPrevious() {
        PlayItemManager.getInstance(context).playPreviousItem(new PlayItemInfoListener() {
            @Override
            public void onItemChanged(PlayItem item) {
                play(item);
                reportEvent("300013");
            }

            @Override
            public void onNoItem() {
                // Offline radios never look beyond their own list.
                if (isCurrentRadioOffline()) {
                    AutoManager.getInstance(context).showAlertOnOtherPlatform(context.getResources().getString(R.string.no_pre_audio));
                    ToastUtil.showToast(context, R.string.no_pre_audio, Toast.LENGTH_SHORT);
                } else {

                    PlayerRadioListItem currentRadio = RadioPlaylistManager.getInstance(context)
                            .getCurrentRadio();
                    // With no current radio, nothing is played and no message is shown.
                    if (currentRadio != null) {
                        if ((currentRadio.getRadioType().equals("MY_RADIO_0") ||
                                currentRadio.getRadioType().equals("0")) &&
                                currentRadio.getPlayMode() == 2) {
                            RadioPlaylistManager.getInstance(context).loadAdjacentAudio(0, new PlayItemInfoListener() {
                                @Override
                                public void onItemChanged(PlayItem item) {
                                    play(item);
                                    reportEvent("300013");
                                }

                                @Override
                                public void onNoItem() {
                                    AutoManager.getInstance(context).showAlertOnOtherPlatform(context.getResources().getString(R.string.no_pre_audio));

                                    ToastUtil.showToast(context, R.string.no_pre_audio, Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            AutoManager.getInstance(context).showAlertOnOtherPlatform(context.getResources().getString(R.string.no_pre_audio));
                            ToastUtil.showToast(context, R.string.no_pre_audio, Toast.LENGTH_SHORT);
                        }
                    }

                }
            }
        });
    }

    /**
     * Mirrors playPrevious in the forward direction. Radios other than those using adjacent audio
     * load more items instead.
     */
    public void playNext() {
        PlayItemManager.getInstance(context).playNextItem(new PlayItemInfoListener() {
            @Override
            public void onItemChanged(PlayItem item) {
                play(item);
                reportEvent("300014");
            }

            @Override
            public void onNoItem() {
                if (isCurrentRadioOffline()) {
                    // For offline radios the toast appears only when no plugin is active, and no
                    // alert goes to the other platform.
                    if (TextUtils.isEmpty(AutoManager.getInstance(context).getActivePlugin())) {
                        ToastUtil.showToast(context, R.string.no_next_audio, Toast.LENGTH_SHORT);
                    }
                } else {
                    PlayerRadioListItem currentRadio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
                    if (currentRadio != null) {
                        if (currentRadio.getPlayMode() == 2 &&
                                (RadioPlaylistManager.getInstance(context).getCurrentRadio().getRadioType().equals("MY_RADIO_0") ||
                                        RadioPlaylistManager.getInstance(context).getCurrentRadio().getRadioType().equals("0"))) {
                            RadioPlaylistManager.getInstance(context).loadAdjacentAudio(1, new PlayItemInfoListener() {
                                @Override
                                public void onItemChanged(PlayItem item) {
                                    play(item);
                                    reportEvent("300014");
                                }

                                @Override
                                public void onNoItem() {
                                    AutoManager.getInstance(context).showAlertOnOtherPlatform(context.getResources().getString(R.string.no_next_audio));
                                    ToastUtil.showToast(context, R.string.no_next_audio, Toast.LENGTH_SHORT);
                                }
                            });
                        } else {
                            RadioPlaylistManager.getInstance(context).loadMoreItems(new PlayItemInfoListener() {
                                @Override
                                public void onItemChanged(PlayItem item) {
                                    play(item);
                                    reportEvent("300014");
                                }

                                @Override
                                public void onNoItem() {
                                    AutoManager.getInstance(context).showAlertOnOtherPlatform(context.getResources().getString(R.string.no_next_audio));
                                    ToastUtil.showToast(context, R.string.no_next_audio, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                }
            }
        });

        // Runs right after the next-item request, whatever its callbacks later find.
        RadioPlaylistManager.getInstance(context).fetchInterruptedData();
    }

    /**
     * A missing radio counts as not offline.
     */
    private boolean isCurrentRadioOffline() {
        PlayerRadioListItem currentRadio = RadioPlaylistManager.getInstance(
                context).getCurrentRadio();
        if (currentRadio != null && currentRadio.getIsOffline()) {
            return true;
        }
        return false;
    }

    /**
     * Sends only when both the current radio and PlayItemManager's current item exist. The
     * category code "200002" is fixed.
     */
    private void reportEvent(String eventCode) {
        PlayerRadioListItem currentRadio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
        PlayItem currentItem = PlayItemManager.getInstance(context).getCurrentPlayItem();

        if (currentRadio != null && currentItem != null) {
            StatisticsManager.getInstance(context).sendRadioAudioEvent(eventCode, "200002", String.valueOf(currentRadio.getRadioId()), String.valueOf(currentItem.getAudioId()));
        }
    }

    /**
     * Sent when an item is handed to the service. A live item reports 3 instead of the radio's
     * play-item type.
     */
    private void reportPlayReady(PlayItem playItem) {
        logger.info("reportPlayReady");
        PlayerRadioListItem radio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
        if (radio != null && playItem != null) {
            String eventTipInfo = "";
            if (playItem.isLiving()) {
                eventTipInfo = String.valueOf(3);
            } else {
                eventTipInfo = String.valueOf(radio.getPlayItemType());
            }
            StatisticsManager.getInstance(context).sendPlaybackEvent("101014",
                    "",
                    String.valueOf(radio.getRadioId()),
                    String.valueOf(playItem.getAudioId()),
                    "",
                    "",
                    eventTipInfo);
        }
    }

    /**
     * Same fields as the ready report under a different event code. onPlayerPlaying sends it once
     * per item.
     */
    private void reportPlayStart(PlayItem playItem) {
        logger.info("reportPlayStart");
        PlayerRadioListItem radio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
        if (radio != null && playItem != null) {
            String eventTipInfo = "";
            if (playItem.isLiving()) {
                eventTipInfo = String.valueOf(3);
            } else {
                eventTipInfo = String.valueOf(radio.getPlayItemType());
            }
            StatisticsManager.getInstance(context).sendPlaybackEvent("101013",
                    "",
                    String.valueOf(radio.getRadioId()),
                    String.valueOf(playItem.getAudioId()),
                    "",
                    "",
                    eventTipInfo);
        }
    }

    /**
     * The item's position goes out in whole seconds, so 125900 ms is sent as "125".
     */
    private void reportPlayEnd(PlayItem playItem) {
        logger.info("reportPlayEnd");
        PlayerRadioListItem currentRadio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
        if (playItem != null && currentRadio != null) {
            StatisticsManager.getInstance(context).sendPlaybackEvent("101010",
                    "",
                    String.valueOf(currentRadio.getRadioId()),
                    String.valueOf(playItem.getAudioId()),
                    String.valueOf(playItem.getPosition() / millisPerSecond),
                    "",
                    "");
        }
    }

    /**
     * Called for each progress tick. Ticks at T and T+4500 ms give 4 seconds, which reaches 3, so
     * event 300022 is sent with the progress and 4. A 2999 ms gap gives 2 and sends nothing.
     */
    private void reportProgress(int progress, int duration) {
        // Replaces the previous stall timer so it fires only if this tick is the last for 2
        // seconds.
        playHandler.removeMessages(2);

        Message msg = playHandler.obtainMessage(2);
        msg.arg1 = progress;
        playHandler.sendMessageDelayed(msg, 2000);

        long currentTime = System.currentTimeMillis();

        // After a reset only the time is recorded, so the first tick of an item never counts as a
        // stall.
        if (unsmoothStartTime != 0) {
            long unsmoothDuration = (currentTime - unsmoothStartTime) / millisPerSecond;

            if (unsmoothDuration >= 3) {
                logger.info("play unsmooth end");

                PlayerRadioListItem unsmoothRadio = RadioPlaylistManager.getInstance(context).getCurrentRadio();
                PlayItem unsmoothItem = PlayItemManager.getInstance(context).getCurrentPlayItem();

                if (unsmoothRadio != null && unsmoothItem != null) {
                    StatisticsManager.getInstance(context).sendPlaybackEvent("300022",
                            "",
                            String.valueOf(unsmoothRadio.getRadioId()),
                            String.valueOf(unsmoothItem.getAudioId()),
                            String.valueOf(progress),
                            String.valueOf((currentTime - unsmoothStartTime) / millisPerSecond),
                            "");
                }
            }
        }

        // Set on every tick, so each gap is measured from the tick just before it.
        unsmoothStartTime = currentTime;
    }

    /**
     * Plays the start item of the playlist RadioPlaylistManager builds for its current radio.
     */
    private void startPlaylist() {
        RadioPlaylistManager.getInstance(context).loadPlaylist(new PlaylistReadyListener() {

            @Override
            public void onPlaylistReady(List<PlayItem> playlist, int startIndex) {
                play(playlist.get(startIndex));
            }
        });
    }

    /**
     * Most of the public play methods end here: lock mode is cleared first, then the radio is
     * added and its playlist loaded and started.
     */
    private void playRadio(PlayerRadioListItem radio) {

        exitLockMode();

        RadioPlaylistManager.getInstance(context).addRadio(radio);
        startPlaylist();


    }

    /**
     * Builds a radio of type "3" with modes 1, an empty clock id and page 0. A null or empty name
     * or picture becomes "".
     */
    public void playRadioById(long rid, String pic, String name) {

        PlayerRadioListItem radio = new PlayerRadioListItem();
        radio.setRadioType("3");
        radio.setRadioId(rid);
        radio.setRadioName(TextUtils.isEmpty(name) ? "" : name);
        radio.setPicUrl(TextUtils.isEmpty(pic) ? "" : pic);
        radio.setPlaylistGeneratedMode(1);
        radio.setPlayMode(1);
        radio.setOrderMode(1);
        radio.setClockId("");
        radio.setNextPageNum(0);

        playRadio(radio);

    }

    /**
     * Returns false and changes nothing when there are no downloads. Otherwise it clears the
     * playlist and plays every download from index 0.
     */
    public boolean playDownloadedAudios() {
        List<DownloadItem> itemList = DownloadListManager.getAllDownloadList(context);
        if (itemList != null && itemList.size() != 0) {
            // getInstance returns this same object, since the instance already exists.
            getInstance(context).clearPlaylist();
            getInstance(context).playDownloadItems(itemList, 0);
            return true;
        }
        return false;
    }


    /**
     * The picture URL's size suffix is replaced with "/550_550" before it is stored.
     */
    private void playRadioOfType(String type, long id, String name, String pic) {

        PlayerRadioListItem radio = new PlayerRadioListItem();
        radio.setRadioType(type);
        radio.setRadioId(id);
        radio.setRadioName(name);

        pic = UrlUtil.replaceUrlSuffix("/550_550", pic);
        radio.setPicUrl(pic);

        radio.setPlaylistGeneratedMode(1);
        radio.setPlayMode(1);
        playRadio(radio);
    }

    /**
     * A null item is ignored.
     */
    public void playDataItem(DataListItem dataItem) {
        if (dataItem != null) {
            playRadioOfType(dataItem.getRtype(), dataItem.getRid(), dataItem.getRname(), dataItem.getPic());
        }
    }

    /**
     * An empty list returns before lock mode is touched. A null list throws at isEmpty.
     */
    public void playRadioList(List<PlayerRadioListItem> radios) {

        if (radios.isEmpty()) {
            logger.info("playRadioList: radioList is empty !");
            return;
        }
        exitLockMode();

        RadioPlaylistManager.getInstance(context).addRadios(radios);
        startPlaylist();

    }

    /**
     * Play mode is 1 only when type equals "3". A null, empty or any other type gets 2.
     */
    public void playAudio(String type, long id, String name, String pic, AudioInfo audio) {
        PlayerRadioListItem radio = new PlayerRadioListItem();
        radio.setRadioType(type);
        radio.setRadioId(id);
        radio.setRadioName(name);

        pic = UrlUtil.replaceUrlSuffix("/550_550", pic);
        radio.setPicUrl(pic);

        radio.setPlaylistGeneratedMode(2);
        if (StringUtils.isEmpty(type) || !type.equals("3")) {
            radio.setPlayMode(2);
        } else {
            radio.setPlayMode(1);
        }

        // Without an audio, the radio has no preset playlist or clock id. With one, the audio
        // becomes a single-item playlist.
        if (audio != null) {
            List<PlayItem> playlist = new ArrayList<PlayItem>();
            playlist.add(PlayItem.fromAudioInfo(audio));
            radio.setPlayList(playlist);

            String clockId;
            if (audio.getClockId() != null) {
                clockId = audio.getClockId();
            } else {
                clockId = "";
            }
            radio.setClockId(clockId);
        }

        playRadio(radio);
    }

    /**
     * When fetch is true, more radios are requested after the playlist starts, with no callback.
     */
    public void playAudioAndFetch(String type, long id, String name, String pic, AudioInfo audio, boolean fetch) {
        playAudio(type, id, name, pic, audio);
        if (fetch) {
            RadioPlaylistManager.getInstance(context).fetchMoreRadios(null);
        }
    }

    /**
     * Builds a radio from a page of audio and starts at startIndex.
     */
    public void playAudioList(String type, long id, String name, String pic, int orderMode, String clockId, int nextPageNum, List<AudioInfo> audioList, int startIndex, boolean fetch) {

        if (audioList == null || audioList.size() == 0) {
            logger.info("audio list unavailable !");
            return;
        }

        // Order mode must be 1 or -1. Any other value stops here and nothing is played.
        if (orderMode != 1 && orderMode != -1) {
            logger.info("order unavailable !");
            return;
        }

        PlayerRadioListItem radio = new PlayerRadioListItem();
        radio.setRadioType(type);
        radio.setRadioId(id);
        radio.setRadioName(name);

        pic = UrlUtil.replaceUrlSuffix("/550_550", pic);
        radio.setPicUrl(pic);

        radio.setPlaylistGeneratedMode(1);
        radio.setPlayMode(1);
        radio.setOrderMode(orderMode);
        radio.setClockId(clockId);
        radio.setStartItemIndex(startIndex);

        // A next page number of -1 marks the whole playlist as already loaded.
        if (nextPageNum == -1) {
            radio.setIsAllPlaylistDownloaded(true);
        }
        radio.setNextPageNum(nextPageNum);

        List<PlayItem> itemList = new ArrayList<PlayItem>(audioList.size());
        for (AudioInfo a : audioList) {
            itemList.add(PlayItem.fromAudioInfo(a));

        }
        radio.setPlayList(itemList);

        playRadio(radio);

        if (fetch) {
            RadioPlaylistManager.getInstance(context).fetchMoreRadios(null);
        }
    }

    /**
     * Rebuilds a single-item radio from a history entry. A non-numeric radio or audio id throws
     * NumberFormatException.
     */
    public void playHistory(HistoryItem item) {
        if (item != null) {
            PlayerRadioListItem radio = new PlayerRadioListItem();
            radio.setRadioType(item.getType());
            radio.setRadioId(Long.parseLong(item.getRadioId()));
            radio.setRadioName(item.getRadioTitle());

            String pic = item.getPicUrl();
            pic = UrlUtil.replaceUrlSuffix("/550_550", pic);
            radio.setPicUrl(pic);

            radio.setPlaylistGeneratedMode(2);
            radio.setPlayMode(2);

            PlayItem audio = new PlayItem();
            audio.setAudioId(Long.parseLong(item.getAudioId()));
            audio.setAudioName(item.getAudioTitle());
            audio.setOffline(false);
            audio.setPlayUrl(item.getPlayUrl());
            audio.setAudioPic(item.getPicUrl());
            audio.setPosition((int) item.getPlayedTime());
            audio.setDuration((int) item.getDuration());
            audio.setOrderNum(item.getOrderNum());
            audio.setAlbumName(item.getRadioTitle());
            audio.setShareUrl(item.getShareUrl());
            audio.setAlbumPic(pic);
            audio.setAlbumId(Long.parseLong(item.getRadioId()));

            List<PlayItem> playlist = new ArrayList<PlayItem>();
            playlist.add(audio);
            radio.setPlayList(playlist);

            playRadio(radio);
        }
    }

    /**
     * Wraps one downloaded item in an offline radio of type "0" with play mode 2.
     */
    public void playDownloadItem(DownloadItem downloadItem) {
        if (downloadItem != null) {
            PlayItem item = DownloadItem.toPlayItem(downloadItem.getPlayItem());

            PlayerRadioListItem radio = new PlayerRadioListItem();
            radio.setIsOffline(true);
            radio.setRadioType("0");
            radio.setRadioId(item.getAlbumId());
            radio.setRadioName(item.getAlbumName());
            radio.setPicUrl(item.getAlbumPic());

            radio.setPlaylistGeneratedMode(2);
            radio.setPlayMode(2);

            List<PlayItem> playlist = new ArrayList<PlayItem>();
            playlist.add(item);
            radio.setPlayList(playlist);

            playRadio(radio);
        }
    }

    /**
     * Radio id, name and picture come from the first download. Play mode 1 is used, with
     * startIndex as the start item.
     */
    public void playDownloadItems(List<DownloadItem> downloadItemList, int startIndex) {
        if (!ListUtils.isEmpty(downloadItemList)) {

            PlayItem item = DownloadItem.toPlayItem(downloadItemList.get(0).getPlayItem());

            PlayerRadioListItem radio = new PlayerRadioListItem();
            radio.setIsOffline(true);
            radio.setRadioType("0");
            radio.setRadioId(item.getAlbumId());
            radio.setRadioName(item.getAlbumName());
            radio.setPicUrl(item.getAlbumPic());

            radio.setPlaylistGeneratedMode(2);
            radio.setPlayMode(1);
            radio.setStartItemIndex(startIndex);

            List<PlayItem> playlist = new ArrayList<PlayItem>();
            for (DownloadItem downloadItem : downloadItemList) {
                PlayItem playItem = DownloadItem.toPlayItem(downloadItem.getPlayItem());
                playlist.add(playItem);
            }
            radio.setPlayList(playlist);

            playRadio(radio);
        }
    }

    /**
     * Calls RadioPlaylistManager's onRadioItemReady directly.
     */
    public void clearPlaylist() {
        RadioPlaylistManager.getInstance(context).onRadioItemReady();
    }

    /**
     * Does anything only when no radio is loaded. Before the service connects, the fetch is
     * deferred to runPendingTasks.
     */
    public void fetchMorePlaylist() {
        if (RadioPlaylistManager.getInstance(context).getRadioCount() <= 0) {
            if (binder == null) {
                // run once the player service is connected
                pendingTasks.offer(new Runnable() {

                    @Override
                    public void run() {
                        RadioPlaylistManager.getInstance(context).fetchMoreRadios(playlistCallback);
                    }
                });
            } else {
                RadioPlaylistManager.getInstance(context).fetchMoreRadios(playlistCallback);
            }
        }
    }

    /**
     * Same deferral as fetchMorePlaylist, but when ready it only loads the playlist and does not
     * start playback.
     */
    public void clearRadioListener() {
        if (RadioPlaylistManager.getInstance(context).getRadioCount() <= 0) {
            if (binder == null) {
                pendingTasks.offer(new Runnable() {

                    @Override
                    public void run() {
                        RadioPlaylistManager.getInstance(context).fetchMoreRadios(clearListenerCallback);
                    }
                });
            } else {
                RadioPlaylistManager.getInstance(context).fetchMoreRadios(clearListenerCallback);
            }
        }
    }

    /**
     * Does not notify lockModeListener. Only exitLockMode does.
     */
    public void setLockMode(boolean lock) {
        lockMode = lock;
    }

    /**
     * The listener fires only when the lock was actually on, and before the flag is cleared.
     */
    private void exitLockMode() {
        if (lockMode) {
            if (lockModeListener != null) {
                lockModeListener.onLockModeChanged();
            }
            setLockMode(false);
        }
    }

    public void setLockModeListener(OnLockModeChangedListener listener) {
        lockModeListener = listener;
    }

    public void addPlayingItemListener(OnPlayingItemChangedListener listener) {
        playingItemListeners.add(listener);
    }

    public void removePlayingItemListener(OnPlayingItemChangedListener listener) {
        playingItemListeners.remove(listener);
    }

    /**
     * Listeners are called in registration order. A listener that adds or removes listeners during
     * the loop makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private void notifyPlayingItemChanged() {
        for (OnPlayingItemChangedListener listener : playingItemListeners) {
            listener.onPlayingItemChanged();
        }
    }

    /**
     * Told when lock mode is cleared by exitLockMode.
     */
    public interface OnLockModeChangedListener {
        void onLockModeChanged();
    }

    /**
     * Told after playHandler hands a new item to the service.
     */
    public interface OnPlayingItemChangedListener {
        void onPlayingItemChanged();
    }
}
