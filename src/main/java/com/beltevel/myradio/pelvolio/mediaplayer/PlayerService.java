/*
 * Runs the media player as a bound service. PlayerBinder.play resets the player, sets the source
 * and starts asynchronous preparation, and the prepared callback then seeks to the saved position
 * and starts playback. The progress, completion and error callbacks update the item and the state
 * field and notify each registered PlayerStateListener. State goes from idle to preparing to
 * playing or paused, and back to idle on end, on error or on the stop broadcast.
 */
package com.beltevel.myradio.pelvolio.mediaplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvolio.mediaplayer.AbstractMediaPlayer;
import com.pelvolio.mediaplayer.SystemMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays one PlayItem at a time through SystemMediaPlayer, from the item's position. Bound locally by
 * PlayerManager; the player and all listener callbacks run on the main thread. The played position
 * is written back into the item on every progress tick.
 */
public class PlayerService extends Service {
    private static final Logger logger = LoggerFactory.getLogger(PlayerService.class);

    /**
     * These values match those passed to isInState, so callers outside the service compare against
     * the same numbers.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 3;

    private int state = STATE_IDLE;
    /**
     * The item being played. The progress and completion callbacks write the position into this
     * same object, so whoever holds the item sees it move.
     */
    private PlayItem playItem;
    private SystemMediaPlayer mediaPlayer;
    /**
     * Each notification loop iterates over a copy, so a listener may add or remove listeners from
     * inside a callback without a ConcurrentModificationException.
     */
    private List<PlayerStateListener> listeners = new ArrayList<PlayerStateListener>();
    private PlayerBinder binder = new PlayerBinder();

    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.pelvolio.action.STOP_PLAYER_SERVICE".equals(intent.getAction())) {
                // Stop resets the player, reports idle with the current item and then asks the
                // service to stop itself; pause is ignored unless the player is playing.
                mediaPlayer.reset();
                state = STATE_IDLE;
                for (PlayerStateListener listener : new ArrayList<PlayerStateListener>(listeners)) {
                    listener.onIdle(playItem);
                }
                stopSelf();
            } else if ("com.pelvolio.action.PAUSE".equals(intent.getAction())) {
                pausePlayer();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new SystemMediaPlayer(this);
        mediaPlayer.setOnPreparedListener(new AbstractMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AbstractMediaPlayer mp) {
                // resumes at the item's saved position; an item that had played to its end starts over
                if (playItem.getPosition() > 0 && playItem.getPosition() < mediaPlayer.getDuration()) {
                    // For example, a saved 30000 ms in a 180000 ms audio seeks to 30000, while a
                    // saved 180000 fails the check and playback starts at 0.
                    mediaPlayer.seekTo(playItem.getPosition());
                }
                startPlayer();
            }
        });
        mediaPlayer.setOnProgressListener(new AbstractMediaPlayer.OnProgressListener() {
            @Override
            public void onProgress(AbstractMediaPlayer mp, long currentPosition, long totalDuration) {
                if (playItem != null) {
                    // Storing the position here lets the next play of the same item resume from
                    // this point.
                    playItem.setPosition((int) currentPosition);
                }
                for (PlayerStateListener listener : new ArrayList<PlayerStateListener>(listeners)) {
                    // Listeners get the source URL instead of the item, so they must match it
                    // against the item they expect.
                    listener.onProgress(mp.getSource(), (int) currentPosition, (int) totalDuration);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new AbstractMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(AbstractMediaPlayer mp) {
                // End moves the state to idle, so start() no longer resumes and a new play call is
                // needed.
                state = STATE_IDLE;
                PlayItem item = playItem;
                if (item != null) {
                    // The final position is stored; if it equals the duration, a later play of
                    // this item starts from 0 instead of seeking.
                    item.setPosition((int) mediaPlayer.getCurrentPosition());
                }
                for (PlayerStateListener listener : new ArrayList<PlayerStateListener>(listeners)) {
                    listener.onPlayerEnd(item);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new AbstractMediaPlayer.OnErrorListener() {
            @Override
            public void onError(AbstractMediaPlayer mp, int errorCode) {
                logger.error("play failed: {} {}", errorCode, mp.getSource());
                // After an error the state is idle, and the item keeps the last reported position,
                // so playing it again resumes there.
                state = STATE_IDLE;
                for (PlayerStateListener listener : new ArrayList<PlayerStateListener>(listeners)) {
                    listener.onPlayerFailed(playItem);
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelvolio.action.STOP_PLAYER_SERVICE");
        filter.addAction("com.pelvolio.action.PAUSE");
        registerReceiver(controlReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(controlReceiver);
        mediaPlayer.release();
        super.onDestroy();
    }

    private void startPlayer() {
        mediaPlayer.start();
        // The state is set before the listeners are notified below, so isInState reports playing
        // inside their callbacks.
        state = STATE_PLAYING;
        for (PlayerStateListener listener : new ArrayList<PlayerStateListener>(listeners)) {
            listener.onPlayerPlaying(playItem);
        }
    }

    private void pausePlayer() {
        // A pause while preparing or idle is ignored, so a pause broadcast during preparation does
        // not stop the start that follows.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            state = STATE_PAUSED;
            for (PlayerStateListener listener : new ArrayList<PlayerStateListener>(listeners)) {
                listener.onPlayerPaused(playItem);
            }
        }
    }

    public class PlayerBinder extends Binder {

        /**
         * Offline items play from their local file, others from the play url.
         */
        public void play(PlayItem item) throws RemoteException {
            // The item and the preparing state are set before reset and prepare, so the prepared
            // callback sees the new item.
            playItem = item;
            state = STATE_PREPARING;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(item.isOffline() ? item.getOfflinePlayUrl() : item.getPlayUrl());
            for (PlayerStateListener listener : new ArrayList<PlayerStateListener>(listeners)) {
                listener.onPlayerPreparing(item);
            }
            // Returns at once; onPrepared then seeks and starts, or onError reports the failure.
            mediaPlayer.prepareAsync();
        }

        /**
         * Resumes a paused item; in any other state it does nothing.
         */
        public void start() throws RemoteException {
            if (state == STATE_PAUSED) {
                startPlayer();
            }
        }

        public void pause() throws RemoteException {
            pausePlayer();
        }

        public void seek(int ms) throws RemoteException {
            // Seeks made during preparation are dropped; the item's stored position is what
            // onPrepared seeks to.
            if (state == STATE_PLAYING || state == STATE_PAUSED) {
                mediaPlayer.seekTo(ms);
                playItem.setPosition(ms);
            }
        }

        /**
         * 0 idle (nothing loaded, or the item ended or failed), 1 preparing, 2 playing, 3 paused.
         */
        public boolean isInState(int s) throws RemoteException {
            return state == s;
        }

        public void addPlayerStateListener(PlayerStateListener listener) throws RemoteException {
            // A listener added twice is called twice, and each remove drops only one copy.
            listeners.add(listener);
        }

        public void removePlayerStateListener(PlayerStateListener listener) throws RemoteException {
            listeners.remove(listener);
        }
    }

    /**
     * Called on the main thread. Positions and durations are in ms.
     */
    public interface PlayerStateListener {
        void onProgress(String url, int position, int duration);

        void onIdle(PlayItem item);

        void onPlayerPreparing(PlayItem item);

        void onPlayerPlaying(PlayItem item);

        void onPlayerPaused(PlayItem item);

        void onPlayerFailed(PlayItem item);

        void onPlayerEnd(PlayItem item);
    }
}
