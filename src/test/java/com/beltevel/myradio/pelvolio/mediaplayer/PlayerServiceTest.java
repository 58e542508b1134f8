package com.beltevel.myradio.pelvolio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.history.HistoryDbManager;
import com.beltevel.myradio.pelvolio.history.HistoryItem;
import com.beltevel.myradio.pelvolio.home.PlayItemManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private static final String URL1 = "http://media.example/audio/11.mp3";
    private static final String URL2 = "http://media.example/audio/12.mp3";

    @Test
    public void playsPausesSeeksThenRecordsTheEndedItemAndPlaysTheNext() {
        Application app = RuntimeEnvironment.getApplication();
        // what the device would know about the streams: 3 s long, ready 100 ms after prepareAsync
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL1), new ShadowMediaPlayer.MediaInfo(3000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL2), new ShadowMediaPlayer.MediaInfo(3000, 100));
        IBinder binder = Robolectric.buildService(PlayerService.class).create().get().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);

        PlayerManager pm = PlayerManager.getInstance(app);
        final List<String> events = new ArrayList<String>();
        pm.addPlayerStateListener(new PlayerService.PlayerStateListener() {
            public void onProgress(String url, int position, int duration) { }
            public void onIdle(PlayItem item) { events.add("idle " + item.getAudioId()); }
            public void onPlayerPreparing(PlayItem item) { events.add("preparing " + item.getAudioId()); }
            public void onPlayerPlaying(PlayItem item) { events.add("playing " + item.getAudioId()); }
            public void onPlayerPaused(PlayItem item) { events.add("paused " + item.getAudioId()); }
            public void onPlayerFailed(PlayItem item) { events.add("failed " + item.getAudioId()); }
            public void onPlayerEnd(PlayItem item) { events.add("end " + item.getAudioId()); }
        });
        idleFor(0);

        pm.playAudioList("0", 7, "Album", "", 1, "", -1, Arrays.asList(audio(11, URL1), audio(12, URL2)), 0, false);
        idleFor(500);
        assertEquals(Arrays.asList("preparing 11", "playing 11"), events);
        assertTrue(pm.isPlaying());

        pm.pause();
        pm.seek(1500);
        assertFalse(pm.isPlaying());
        assertEquals(1500, PlayItemManager.getInstance(app).getCurrentPlayItem().getPosition());

        pm.resume();
        idleFor(4000);
        assertEquals(Arrays.asList("preparing 11", "playing 11", "paused 11", "playing 11", "end 11",
                "preparing 12", "playing 12"), events);
        HistoryItem ended = HistoryDbManager.getInstance(app).getRecentHistory().get(0);
        assertEquals("11", ended.getAudioId());
        assertEquals(3000, ended.getPlayedTime());
    }

    private static AudioInfo audio(long id, String url) {
        AudioInfo audio = new AudioInfo();
        audio.setAudioId(id);
        audio.setAudioName("audio " + id);
        audio.setAlbumId(7);
        audio.setPlayUrl(url);
        audio.setDuration(3000);
        return audio;
    }

    private static void idleFor(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
