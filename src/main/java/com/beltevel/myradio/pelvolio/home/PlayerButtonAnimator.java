/*
 * Keeps every registered ImageView player button showing either an animated listening drawable or
 * the static player icon, based on a single playing flag. The constructor registers a state
 * listener with PlayerManager, so the first getInstance call connects the animator to player
 * events. Each event flips the flag and redraws only when the state actually changes. A newly
 * added button is drawn in the current state straight away.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerService;

import java.util.ArrayList;

public class PlayerButtonAnimator {
    private static volatile PlayerButtonAnimator instance;
    private ArrayList<ImageView> playerButtons;
    private boolean playing;

    /**
     * Field initializers run before the constructor body, so playerStateListener already exists
     * when it is handed to PlayerManager here.
     */
    private PlayerButtonAnimator(Context context) {
        playerButtons = new ArrayList<>();
        playing = false;
        PlayerManager.getInstance(context).addPlayerStateListener(playerStateListener);
    }

    public static PlayerButtonAnimator getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayerButtonAnimator.class) {
                if (instance == null) {
                    instance = new PlayerButtonAnimator(context);
                }
            }
        }
        return instance;
    }

    /**
     * Null and already registered buttons are ignored. Adding a button redraws every registered
     * button, not just the new one.
     */
    public synchronized void addPlayerButton(ImageView btn) {
        if (btn != null && !playerButtons.contains(btn)) {
            playerButtons.add(btn);
            refreshButtons();
        }
    }

    /**
     * The removed view keeps whatever image it last had.
     */
    public synchronized void removePlayerButton(ImageView btn) {
        playerButtons.remove(btn);
    }

    private void refreshButtons() {
        for (ImageView btn : playerButtons) {
            if (btn == null) {
                // Iteration stops at the first null entry; addPlayerButton never adds null.
                break;
            }
            if (playing) {
                // Setting the animation-list resource makes the view's drawable an
                // AnimationDrawable. It has to be fetched, cast and started explicitly, because it
                // does not run by itself.
                btn.setImageResource(R.anim.listening_animation);
                AnimationDrawable anim = (AnimationDrawable) btn.getDrawable();
                anim.start();
            } else {
                // Replacing the drawable with the static icon takes the running animation off the
                // button.
                btn.setImageResource(R.drawable.btn_player);
            }
        }
    }

    /**
     * Progress, preparing and playing switch to the animated state; paused, failed, end and idle
     * to the static one. Buttons are redrawn only when the state flips.
     */
    PlayerService.PlayerStateListener playerStateListener = new PlayerService.PlayerStateListener() {
        @Override
        public void onProgress(String url, int ms, int total) {
            if (!playing) {
                playing = true;
                refreshButtons();
            }
        }

        @Override
        public void onPlayerPreparing(PlayItem item) {
            if (!playing) {
                playing = true;
                refreshButtons();
            }
        }

        @Override
        public void onPlayerPlaying(PlayItem item) {
            if (!playing) {
                playing = true;
                refreshButtons();
            }
        }

        @Override
        public void onPlayerPaused(PlayItem item) {
            if (playing) {
                playing = false;
                refreshButtons();
            }
        }

        @Override
        public void onPlayerFailed(PlayItem item) {
            if (playing) {
                playing = false;
                refreshButtons();
            }
        }

        @Override
        public void onPlayerEnd(PlayItem item) {
            if (playing) {
                playing = false;
                refreshButtons();
            }
        }

        @Override
        public void onIdle(PlayItem item) {
            if (playing) {
                playing = false;
                refreshButtons();
            }
        }
    };
}
