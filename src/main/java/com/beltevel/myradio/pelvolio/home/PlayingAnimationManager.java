/*
 * Keeps every registered play-button ImageView in step with the player: the single instance
 * subscribes once to PlayerManager state callbacks, tracks whether playback is active, and on each
 * change redraws all registered views as a running frame animation or the static player button.
 * Views add and remove themselves, and a newly added view is drawn at once.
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

public class PlayingAnimationManager {
	private static volatile PlayingAnimationManager sPlayingAnimationManager;

	/**
	 * Double-checked locking: volatile lets the unlocked first check see a fully built instance;
	 * only the first caller's context is used.
	 */
	public static PlayingAnimationManager getInstance(Context context) {
		if (sPlayingAnimationManager == null) {
			synchronized (PlayingAnimationManager.class) {
				if (sPlayingAnimationManager == null) {
					sPlayingAnimationManager = new PlayingAnimationManager(context);
				}
			}
		}
		return sPlayingAnimationManager;
	}

	/**
	 * Holds no nulls or duplicates, since addPlayerImage rejects both.
	 */
	private ArrayList<ImageView> mPlayingImages = new ArrayList<ImageView>();
	/**
	 * Starts false, so views added before any callback show the static button.
	 */
	private boolean mIsPlaying = false;

	private PlayingAnimationManager(Context context) {
		// Field initializers run before this body, so the listener is already assigned when
		// registered.
		PlayerManager.getInstance(context).addPlayerStateListener(mPlayerStateListener);
	}

	public synchronized void addPlayerImage(ImageView playerBtn) {
		if (playerBtn == null) {
			return;
		}
		if (!mPlayingImages.contains(playerBtn)) {
			mPlayingImages.add(playerBtn);
			// Redraws every registered view, so the newcomer matches the current state.
			updatePlayerImageStatus();
		}
	}

	public synchronized void removePlayerImage(ImageView playerBtn) {
		mPlayingImages.remove(playerBtn);
	}

	private void updatePlayerImageStatus() {
		for (ImageView image : mPlayingImages) {
			if (image == null) {
				break;
			}
			if (mIsPlaying) {
				image.setImageResource(R.anim.listening_animation);
				// The cast expects the animation resource to inflate as an AnimationDrawable; its
				// frames only run after start.
				AnimationDrawable animationDrawable = (AnimationDrawable) image.getDrawable();
				animationDrawable.start();
			} else {
				image.setImageResource(R.drawable.btn_player);
			}
		}
	}

	/**
	 * Each callback redraws only when the flag flips, so repeated progress ticks do not restart
	 * the animation. Progress, preparing and playing count as playing; paused, failed, end and
	 * idle count as stopped.
	 */
	PlayerService.PlayerStateListener mPlayerStateListener = new PlayerService.PlayerStateListener() {
		@Override
		public void onProgress(String playUrl, int currentPosition, int videoDuration) {
			if (!mIsPlaying) {
				mIsPlaying = true;
				updatePlayerImageStatus();
			}
		}


		@Override
		public void onPlayerPreparing(PlayItem mPlayItem) {
			if (!mIsPlaying) {
				mIsPlaying = true;
				updatePlayerImageStatus();
			}
		}

		@Override
		public void onPlayerPlaying(PlayItem mPlayItem) {
			if (!mIsPlaying) {
				mIsPlaying = true;
				updatePlayerImageStatus();
			}
		}

		@Override
		public void onPlayerPaused(PlayItem mPlayItem) {
			if (mIsPlaying) {
				mIsPlaying = false;
				updatePlayerImageStatus();
			}
		}

		@Override
		public void onPlayerFailed(PlayItem mPlayItem) {
			if (mIsPlaying) {
				mIsPlaying = false;
				updatePlayerImageStatus();
			}
		}

		@Override
		public void onPlayerEnd(PlayItem mPlayItem) {
			if (mIsPlaying) {
				mIsPlaying = false;
				updatePlayerImageStatus();
			}
		}

		@Override
		public void onIdle(PlayItem playItem) {
			if (mIsPlaying) {
				mIsPlaying = false;
				updatePlayerImageStatus();
			}
		}
	};

}
