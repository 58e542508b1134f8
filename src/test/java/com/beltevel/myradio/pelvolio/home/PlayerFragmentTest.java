package com.beltevel.myradio.pelvolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.beltevel.myradio.AppRun;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    @Test
    public void explore() throws Exception {
        FragmentActivity home = (FragmentActivity) AppRun.startApp();
        System.out.println("radios: " + RadioPlaylistManager.getInstance(home).getRadioCount());
        ((LoadStateListener) home).onLoadStart();
        AppRun.pump(1000);
        View player = home.findViewById(R.id.layout_player);
        System.out.println("player texts: " + AppRun.texts(player));
        player.findViewById(R.id.img_play).performClick();
        AppRun.pump(2000);
        PlayerManager pm = PlayerManager.getInstance(home);
        PlayItem item = PlayItemManager.getInstance(home).getCurrentPlayItem();
        System.out.println("playing: " + pm.isPlaying() + " item " + (item == null ? null : item.getAudioName())
                + " radio " + RadioPlaylistManager.getInstance(home).getCurrentRadio().getRadioName());
        System.out.println("player texts: " + AppRun.texts(player));
        player.findViewById(R.id.img_next).performClick();
        AppRun.pump(2000);
        item = PlayItemManager.getInstance(home).getCurrentPlayItem();
        System.out.println("after next: " + pm.isPlaying() + " item " + item.getAudioName());
        System.out.println("player texts: " + AppRun.texts(player));
        android.app.NotificationManager nm = (android.app.NotificationManager) home.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        System.out.println("notifications: " + org.robolectric.Shadows.shadowOf(nm).getAllNotifications());
        android.app.Notification n = org.robolectric.Shadows.shadowOf(nm).getNotification(10123);
        if (n != null) {
            View v = n.contentView.apply(home, null);
            System.out.println("notification texts: " + AppRun.texts(v));
            v.findViewById(R.id.img_play).performClick();
            AppRun.pump(500);
            System.out.println("after notif play: " + pm.isPlaying());
        }
    }
}
