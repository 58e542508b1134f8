/*
 * Drives a radio player screen: a horizontally paged strip of station cards, with transport
 * controls, a seek bar and like, follow, download, lock and share actions. A user swipe is
 * debounced through Handler message 1, which then asks PlayerManager to play the chosen index. In
 * the other direction, RadioPlaylistManager's playing-radio callback rebuilds the cards and moves
 * the pager; the pageSyncing and pageEnabled flags stop each direction from re-triggering the
 * other. Player state callbacks keep the play icon, seek bar, buffering spinner, titles and
 * like/download state current. The card list only reaches one past the current index: it grows at
 * the tail as the user advances, and once it holds eight cards the head card is dropped from both
 * the cards and the playlist and kept for reuse.
 */
package com.beltevel.myradio.pelvolio.home;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.ShareReportDao;
import com.beltevel.myradio.pelvolio.dao.UserDao;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.dao.model.FloatLayerData;
import com.beltevel.myradio.pelvolio.dao.model.PlayerRadioListItem;
import com.beltevel.myradio.pelvolio.dao.model.ShareEntry;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.exception.EmptyResultException;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerService;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.AppPrefs;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.DeviceInfo;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.NetworkUtil;
import com.beltevel.myradio.pelvolio.util.StringUtils;
import com.beltevel.myradio.pelvolio.util.TimeUtils;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.util.UserGuideSetting;
import com.beltevel.myradio.pelvolio.util.share.ShareAPI;
import com.beltevel.myradio.pelvolio.widget.MarqueeText;
import com.beltevel.myradio.pelvolio.widget.PlayCardPagerAdapter;
import com.beltevel.myradio.pelvolio.widget.PlayCardView;
import com.beltevel.myradio.pelvolio.widget.PlayViewPager;
import com.beltevel.myradio.pelvolio.widget.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Depends on its host activity implementing LoadStateListener and GuidePageListener, since both
 * are reached by casting getActivity().
 */
public class PlayerFragment extends Fragment {

	private static final String TAG = PlayerFragment.class.getSimpleName();

	private static final Logger LOG = LoggerFactory
			.getLogger(PlayerFragment.class);

	private SeekBar progressSeekBar;
	private ImageView playButton;
	private TextView durationText;
	private CheckedTextView thumbText;
	private ImageView prevButton;
	private ImageView nextButton;
	private MarqueeText titleMarquee;
	private TextView audioTitleText;
	private TextView downloadButton;
	private TextView downloadCover;
	private TextView likeButton;
	private TextView shareButton;
	private ImageView backButton;
	private View detailView;
	private ImageView followButton;
	private View coverView;
	
	private CheckBox lockCheckBox;
	private View pagerCover;
	
	private ImageView followedIcon;

	private PlayViewPager playerPager;

	private PlayCardPagerAdapter cardAdapter;
	private List<PlayCardView> cardList;

	/**
	 * Horizontal inset in pixels, read from a dimension resource; moveThumb uses it as both the
	 * left and the right limit for the time label.
	 */
	private int thumbLeftMargin = 0;
	/**
	 * Set in onDestroy so the 500 ms restore runnable posted from initViews does nothing once the
	 * fragment is gone.
	 */
	private boolean destroyed = false;
	/**
	 * False only while message 1 is applying a user swipe. radioListListener ignores playlist
	 * changes meanwhile, so the playIndex call made by the swipe does not rebuild the cards under
	 * the pager.
	 */
	private boolean pageSyncing = true;
	/**
	 * Cleared for 500 ms after radioListListener rebuilds the cards. Page events from that rebuild
	 * then only update preIndex and start no playback.
	 */
	private boolean pageEnabled = true;
	/**
	 * Pager position seen by the last handled message 1; used to tell whether the page really
	 * changed and in which direction.
	 */
	private int preIndex = 0;
	private int seekStartProgress = 0;
	/**
	 * True from a finger-down on the pager until scrolling goes idle. ScalePageTransformer scales
	 * only while it is set, so programmatic page moves leave scaling to scaleCurrentCard.
	 */
	private boolean touchingPager = false;

	/**
	 * Card removed from the head by removeHeadCard; appendTailCard reuses it instead of inflating
	 * a new PlayCardView.
	 */
	private PlayCardView recycledCard;

	private long lastPageChangeTime = 0;
	/**
	 * One-shot flag set by restoreCards to swallow the page-selected event caused by restoring the
	 * pager position.
	 */
	private boolean skipNextPageEvent = false;

	/**
	 * Set by any move on the lock cover and cleared on the following finger-up, so the "switching
	 * forbidden" toast appears only after a drag, not after a tap.
	 */
	private boolean switchMoved = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sent from onCreate rather than onCreateView, so re-creating the view does not report
		// another page entry.
		reportPageEnter();
	}

	private void reportPageEnter() {
		StatisticsManager.getInstance(getActivity()).sendEventWithCode(
				getActivity(), "200002");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.info("onCreateView");
		View view = inflater.inflate(R.layout.fragment_player, null);
		initViews(view);

		// The guide is requested 500 ms later through the handler, after the view is attached.
		showGuideDelayed();

		return view;
	}

	private void initViews(View view) {
		playerPager = (PlayViewPager) view
				.findViewById(R.id.playerViewPager);
		// The first argument reverses the drawing order of pages. Keeping two pages loaded on each
		// side keeps the neighbouring cards built while they peek in beside the centre card.
		playerPager.setPageTransformer(true, new ScalePageTransformer());
		playerPager.setOffscreenPageLimit(2);
		
		float originCardWidth = getResources().getDimension(R.dimen.play_card_image_length);
		float screenWidth = DeviceInfo.getScreenWidth(getActivity());
		// A negative margin pulls the neighbouring pages inward so they show beside the centred
		// card, with an extra term for the 1.25x scale of the current card. Example: screen 1080
		// and card 600 give (480/2) + (1080 - 750) * 1.6 / 8 = 240 + 66 = 306, so the margin is
		// -306.
		int pageMargin = -(int) (((screenWidth - originCardWidth) / 2.0f + (screenWidth - originCardWidth * 1.25) * 1.6f / 8.0f));
		playerPager.setPageMargin(pageMargin);
		
		// Only records that a drag has started. Returning false leaves the event to the pager's
		// own scrolling.
		playerPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchingPager = true;
				}
				return false;
			}
		});
		
		cardList = new ArrayList<PlayCardView>();

		cardAdapter = new PlayCardPagerAdapter(getActivity(), cardList);

		playerPager.setAdapter(cardAdapter);
		// The list is still empty here; restoreCards or radioListListener fills it later.
		cardAdapter.notifyDataSetChanged();
		playerPager.setOnPageChangeListener(pageChangeListener);

		progressSeekBar = (SeekBar) view.findViewById(R.id.seekbar);
		progressSeekBar.setOnSeekBarChangeListener(seekListener);

		playButton = (ImageView) view.findViewById(R.id.img_play);
		playButton.setOnClickListener(clickListener);

		bufferingProgress = (ProgressBar) view
				.findViewById(R.id.pb_play_buffering);

		durationText = (TextView) view.findViewById(R.id.tv_duration);
		thumbText = (CheckedTextView) view.findViewById(R.id.tv_thumb);
		thumbLeftMargin = ((int) getResources().getDimension(
				R.dimen.margin_left_thumb_text));

		prevButton = (ImageView) view.findViewById(R.id.img_pre);
		prevButton.setOnClickListener(clickListener);

		nextButton = (ImageView) view.findViewById(R.id.img_next);
		nextButton.setOnClickListener(clickListener);
		
		titleMarquee = (MarqueeText) view.findViewById(R.id.tv_player_title);
		audioTitleText = (TextView) view.findViewById(R.id.tv_audio_title);

		downloadButton = (TextView) view.findViewById(R.id.img_download);
		downloadButton.setOnClickListener(clickListener);
		
		downloadCover = (TextView) view.findViewById(R.id.tv_download_cover);

		likeButton = (TextView) view.findViewById(R.id.img_like);
		likeButton.setOnClickListener(clickListener);

		shareButton = (TextView) view.findViewById(R.id.img_share);
		shareButton.setOnClickListener(clickListener);

		backButton = (ImageView) view.findViewById(R.id.img_back);
		backButton.setOnClickListener(clickListener);

		detailView = view.findViewById(R.id.img_detail);
		detailView.setOnClickListener(clickListener);

		followButton = (ImageView) view.findViewById(R.id.img_attention);
		followButton.setOnClickListener(clickListener);

		coverView = view.findViewById(R.id.view_cover);
		
		lockCheckBox = (CheckBox) view.findViewById(R.id.checkbox_lock_radio);
		lockCheckBox.setOnCheckedChangeListener(lockChangeListener);
		// PlayerManager calls lockListener when lock mode is turned off from its side.
		PlayerManager.getInstance(getActivity()).setLockModeListener(lockListener);
		
		pagerCover = view.findViewById(R.id.view_pager_cover);
		
		pagerCover.setOnTouchListener(touchListener);
		
		followedIcon = (ImageView) view.findViewById(R.id.img_already_followed);

		RadioPlaylistManager.getInstance(getActivity()).addListener(
				radioListListener);

		PlayerManager.getInstance(getActivity())
				.addPlayerStateListener(playerListener);

		LikeFollowManager.getInstance().addFollowListener(followListener);

		// Delayed so the pager is laid out before cards are built and the pager is moved. The
		// destroyed check covers a fragment torn down within the delay.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!destroyed) {
					restoreCards();
					showShareTip();
				}
			}
		}, 500);

	}

	/**
	 * Returns the current radio's numeric id as a string. Any Throwable, including a
	 * NullPointerException when there is no current radio, is logged and rethrown as
	 * EmptyResultException, so callers need only one catch.
	 */
	private String getCurrentRadioId() throws EmptyResultException {
		try {
			String rid = "" + RadioPlaylistManager.getInstance(getActivity())
					.getCurrentRadio().getRadioId();
			if (StringUtils.isEmpty(rid)) {
				throw new RuntimeException("current rid is empty!");
			}

			return rid;
		} catch (Throwable t) {
			LOG.error(t.toString(), t);
			throw new EmptyResultException(t);
		}
	}

	/**
	 * Returns the radio type with any "MY_RADIO_" prefix removed, for example "MY_RADIO_3" becomes
	 * "3". An empty type or a missing current radio ends in EmptyResultException.
	 */
	private String getCurrentRadioType() throws EmptyResultException {
		try {
			String rType = RadioPlaylistManager.getInstance(getActivity())
					.getCurrentRadio().getRadioType();
			if (StringUtils.isEmpty(rType)) {
				throw new RuntimeException("current rType is empty!");
			}

			return rType.replace("MY_RADIO_", "");
		} catch (Throwable t) {
			LOG.error(t.toString(), t);
			throw new EmptyResultException(t);
		}
	}

	/**
	 * Dispatches on the clicked view's id against each button. An id that matches none of them
	 * does nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// The icon is set at once for quick feedback; the player state callbacks set it again
			// when the real state arrives.
			if (view.getId() == playButton.getId()) {
				if (PlayerManager.getInstance(getActivity()).isPlaying()) {
					PlayerManager.getInstance(getActivity()).pause();
					playButton.setImageResource(R.drawable.btn_play_start);
				} else {
					PlayerManager.getInstance(getActivity()).resume();
					playButton.setImageResource(R.drawable.btn_play_pause);
				}

			} else if (view.getId() == prevButton.getId()) {
				PlayerManager.getInstance(getActivity()).playPrevious();

			} else if (view.getId() == nextButton.getId()) {
				PlayerManager.getInstance(getActivity()).playNext();

			} else if (view.getId() == backButton.getId()) {
				((LoadStateListener) getActivity()).onLoadFinish();

			} else if (view.getId() == downloadButton.getId()) {
				// The radio is taken from the pager position, while the audio is the current play
				// item. Both must exist before anything is queued.
				PlayItem playItem = PlayItemManager.getInstance(getActivity())
						.getCurrentPlayItem();
				AudioInfo audioInfo = PlayItem.toAudioInfo(playItem);
				PlayerRadioListItem radioItem = RadioPlaylistManager
						.getInstance(getActivity()).getRadio(
								playerPager.getCurrentItem());
				if (audioInfo != null && radioItem != null) {
					if (!DownloadManager2.getInstance(getActivity())
							.isReady()) {
						ToastUtil
								.showToast(
										getActivity(),
										R.string.offline_not_availabe_4_space_not_enough,
										Toast.LENGTH_SHORT);
					} else {
						ToastUtil.showToast(getActivity(),
								R.string.offline_added, Toast.LENGTH_SHORT);

						DownloadManager2.getInstance(getActivity())
								.addProgramTask(
										DownloadItem.fromAudioInfo(audioInfo),
										null);
						StatisticsManager.getInstance(getActivity())
								.sendRadioAudioEvent(
										"300006",
										"200002",
										radioItem.getRadioId() + "",
										audioInfo.getAudioId() + "");
						// Disabled after queuing; updateDownloadButton re-enables it or keeps it
						// disabled when the next item starts preparing.
						downloadButton.setEnabled(false);
						downloadButton.setText(R.string.offline_already);
					}
				}
			} else if (view.getId() == likeButton.getId()) {
				PlayItem playItem = PlayItemManager.getInstance(getActivity())
						.getCurrentPlayItem();
				PlayerRadioListItem radioItem = RadioPlaylistManager
						.getInstance(getActivity()).getCurrentRadio();
				// The like is applied locally before the server answers; the server callbacks only
				// log. LikeFollowManager's stored state then wins over the item's own liked flag
				// in refreshPlayItemUi.
				if (playItem != null && radioItem != null) {
					final String radioId = String
							.valueOf(radioItem.getRadioId());
					final String audioId = String
							.valueOf(playItem.getAudioId());
					new UserDao(getActivity(), TAG).likeAudio(radioId,
							audioId, new JsonResultCallback() {

								@Override
								public void onResult(Object resultObj) {
									LOG.info("like audio sucess");
								}

								@Override
								public void onError(int errorCode) {
									LOG.error("like audio error");
								}
							});

					LikeFollowManager.getInstance().setLiked(audioId, true);

					likeButton.setText(R.string.like_already);
					likeButton.setEnabled(false);
					
					// The plain toast is shown only when the daily like-share dialog was not shown
					// instead.
					if (!tryShowLikeShareDialog()) {
						ToastUtil.showToast(getActivity(), R.string.like_already_tips, Toast.LENGTH_SHORT);
					}

				}
			} else if (view.getId() == shareButton.getId()) {
				onShareClicked();
			} else if (view.getId() == detailView.getId()) {
				// Any existing detail fragment is removed first, so the replace below opens it
				// again with the current radio's arguments.
				if (FragmentNavigator.hasFragment(getActivity(),
						RadioDetailFragment.TAG)) {
					FragmentNavigator.removeFragment(getActivity(),
							RadioDetailFragment.TAG);
				}

				((LoadStateListener) getActivity()).onLoadFinish();

				String rid;
				String rtype;
				// When the id or type cannot be read, a long toast is shown and the detail page is
				// not opened.
				try {
					rid = getCurrentRadioId();
					rtype = getCurrentRadioType();
				} catch (EmptyResultException e) {
					LOG.error(e.toString(), e);
					ToastUtil.showToast(getActivity(),
							R.string.tip_toast_empty_rid, Toast.LENGTH_LONG);
					return;
				}

				openDetailPage(rtype, rid);

			} else if (view.getId() == followButton.getId()) {
				// Without a network, following is refused at once and no local state changes.
				if (!NetworkUtil.isNetworkAvailable(getActivity())) {
					ToastUtil.showToast(getActivity(), R.string.no_network,
							Toast.LENGTH_SHORT);
				} else {
					PlayerRadioListItem radioItem = RadioPlaylistManager
							.getInstance(getActivity()).getCurrentRadio();
					if (radioItem != null) {
						final String radioId = String.valueOf(radioItem
								.getRadioId());
						new UserDao(getActivity(), TAG).followRadio(radioId,
								"", "200002",
								new JsonResultCallback() {

									@Override
									public void onResult(Object resultObj) {
										LOG.info("follow radio sucess");
									}

									@Override
									public void onError(int errorCode) {
										LOG.error("follow radio error");
										LikeFollowManager.getInstance().setFollowed(radioId,
												false);
										LikeFollowManager.getInstance().notifyFollowChanged(
												radioId, false);
									}
								});

						ToastUtil.showToast(getActivity(),
								R.string.attention_already_tips,
								Toast.LENGTH_SHORT);
						// The UI and local follow state change before the server answers; a
						// failed request sets them back.
						followButton.setVisibility(View.INVISIBLE);
						followedIcon.setVisibility(View.VISIBLE);

						LikeFollowManager.getInstance().setFollowed(radioId,
								true);
						LikeFollowManager.getInstance().notifyFollowChanged(
								radioId, true);

					}
				}
			}
		}

	};

	/**
	 * Opens the radio detail page with the type (already stripped of its "MY_RADIO_" prefix) and
	 * the radio id, sliding in from the right.
	 */
	private void openDetailPage(String rtype, String rid) {

		Bundle args = new Bundle();
		args.putString("KEY_RESOURCE_TYPE", (rtype));
		args.putString("KEY_RADIO_ID", (rid));
		FragmentNavigator.replaceFragmentWithAnimations(getActivity(),
				RadioDetailFragment.TAG, args, R.id.layout_content,
				R.anim.push_right_in, R.anim.push_right_out,
				R.anim.push_right_in, R.anim.push_right_out);

	}

	/**
	 * Message 1 is the debounced page selection posted by pageChangeListener.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				// While disabled, the message only falls through to update preIndex, so a position
				// set by a rebuild becomes the new baseline.
				if (pageEnabled) {
					pageSyncing = false;
					LOG.info("onPageSelected: {} preIndex {}",
							playerPager.getCurrentItem(), preIndex);
					PlayerRadioListItem radio = RadioPlaylistManager
							.getInstance(getActivity()).getRadio(
									playerPager.getCurrentItem());

					// Playback switches only when the settled page differs from the last handled
					// one and the playlist has a radio at that index.
					if (playerPager.getCurrentItem() != preIndex
							&& radio != null) {
						LOG.info("cur radio id {}" + radio.getRadioId());
						titleMarquee.setText(radio.getRadioName());

						updateFollowState(radio);

						PlayerManager.getInstance(getActivity())
								.playIndex(playerPager.getCurrentItem());

						if (!isHidden()) {
							String audioId = "";
							// The first entry of the radio's play list supplies the audio id for
							// statistics; an empty list reports an empty id.
							if (!radio.getPlayList().isEmpty()) {
								audioId = String.valueOf(((PlayItem) radio.getPlayList()
										.get(0)).getAudioId());
							}

							String eventCode;
							// The event code depends only on the swipe direction: a lower index
							// than before picks the first code, and the same or a higher index
							// picks the second.
							if (playerPager.getCurrentItem() < preIndex) {
								eventCode = "300011";
							} else {
								eventCode = "300012";
							}
							StatisticsManager
									.getInstance(getActivity())
									.sendRadioAudioEvent(
											eventCode,
											"200002",
											radio.getRadioId() + "", audioId);
						}
					}

					// Reaching the last card while the playlist holds more radios than there are
					// cards adds the next card. For example, at item 4 with 5 cards and 9 radios,
					// a sixth card is appended.
					if (playerPager.getCurrentItem() == cardList.size() - 1
							&& RadioPlaylistManager.getInstance(getActivity())
									.getRadioCount() > cardList.size()) {
						appendTailCard();
					}

					pageSyncing = true;
				}

				// Updated in both branches, so the next message compares against where the pager
				// actually is.
				preIndex = playerPager.getCurrentItem();
				break;
			}
		}
	};

	/**
	 * Sets the 1.25x image scale that ScalePageTransformer gives a centred page, for moves made
	 * without a finger on the pager. Positions outside the card list are ignored, and API levels
	 * below 11 are skipped because setScaleX needs them.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void scaleCurrentCard(int position) {
		if (Build.VERSION.SDK_INT >= 11) {
			if (!cardList.isEmpty() && position < cardList.size()
					&& position >= 0) {
				cardList.get(position)
						.findViewById(R.id.layout_image).setScaleX(1.25f);
				cardList.get(position)
						.findViewById(R.id.layout_image).setScaleY(1.25f);
			}
		}
	}

	/**
	 * Adds a card for the radio after the current item, reusing the recycled head card when there
	 * is one. It runs only when the current item is the last card, and it relies on the caller
	 * having checked that a radio exists at that next index.
	 */
	private void appendTailCard() {
		if (getActivity() == null) {
			return;
		}

		if (playerPager.getCurrentItem() >= cardList.size() - 1) {
			LOG.info("add card at tail.");
			PlayCardView itemView = null;
			if (recycledCard == null) {
				itemView = new PlayCardView(getActivity());
			} else {
				itemView = recycledCard;
				recycledCard = null;
			}
			itemView.setPicUrl(RadioPlaylistManager
					.getInstance(getActivity())
					.getRadio(playerPager.getCurrentItem() + 1).getPicUrl());
			cardList.add(itemView);
			cardAdapter.notifyDataSetChanged();

			// Every append is followed by a check on the card count, so the list stays bounded as
			// the user advances.
			removeHeadCard();
		}
	}

	private void removeHeadCard() {
		// Needs at least 8 cards and a current item above 0. For example, with 8 cards at item 7,
		// card 0 and radio 0 are removed and the pager jumps to item 6 without animation, so the
		// same card stays on screen.
		if (cardList.size() >= 8 && playerPager.getCurrentItem() > 0) {
			LOG.info("remove card from head.");

			// the removed card is kept for reuse at the tail
			recycledCard = cardList.remove(0);
			RadioPlaylistManager.getInstance(getActivity()).removeRadio(0);
			cardAdapter.notifyDataSetChanged();
			playerPager.setCurrentItem(playerPager.getCurrentItem() - 1, false);
		}
	}

	/**
	 * Player callbacks that keep the controls in step with playback. Each one touches views
	 * directly, so it depends on the view having been created.
	 */
	private PlayerService.PlayerStateListener playerListener = new PlayerService.PlayerStateListener() {

		@Override
		public void onProgress(String uri, int progress, int total) {
			// The maximum is updated on every tick, in case the total changes between items.
			progressSeekBar.setMax(total);
			// A false flag means "drop one update". It is cleared when a seek ends, so the first
			// progress tick after seeking, which may still carry the old position, does not pull
			// the thumb back.
			if (!skipProgressUpdate) {
				skipProgressUpdate = true;
			} else {
				progressSeekBar.setProgress(progress);
			}
			if (bufferingProgress.getVisibility() == View.VISIBLE) {
				bufferingProgress.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onIdle(PlayItem playItem) {
			playButton.setImageResource(R.drawable.btn_play_start);

			// Resets both time labels to zero unless the user is dragging the seek bar.
			updateProgressTexts(false, 0, 0);
		}

		@Override
		public void onPlayerPreparing(PlayItem playItem) {
			bufferingProgress.setVisibility(View.VISIBLE);
			// Re-enables progress updates and lets refreshPlayItemUi place the thumb at the item's
			// saved position.
			skipProgressUpdate = true;

			refreshPlayItemUi(playItem);

			updateDownloadButton(playItem);
		}

		@Override
		public void onPlayerPlaying(PlayItem playItem) {
			playButton.setImageResource(R.drawable.btn_play_pause);
			bufferingProgress.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPlayerPaused(PlayItem playItem) {
			playButton.setImageResource(R.drawable.btn_play_start);
		}

		@Override
		public void onPlayerFailed(PlayItem playItem) {
			playButton.setImageResource(R.drawable.btn_play_start);
			// Refreshes the titles and like state even on failure, so the screen names the item
			// that failed.
			refreshPlayItemUi(playItem);
		}

		@Override
		public void onPlayerEnd(PlayItem playItem) {
			playButton.setImageResource(R.drawable.btn_play_start);
		}
	};

	/**
	 * A radio with no recorded follow state is shown as not followed. A null radio leaves the
	 * views unchanged.
	 */
	private void updateFollowState(PlayerRadioListItem radio) {
		if (radio != null) {
			String radioId = String.valueOf(radio.getRadioId());

			boolean hasFollowState = LikeFollowManager.getInstance().hasFollowState(radioId);
			boolean followed = false;
			if (hasFollowState) {
				followed = LikeFollowManager.getInstance().isFollowed(radioId);
			}

			if (followed) {
				followButton.setVisibility(View.INVISIBLE);
				followedIcon.setVisibility(View.VISIBLE);
			} else {
				followButton.setVisibility(View.VISIBLE);
				followedIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Initially true so that progress updates apply from the start; see onProgress for the meaning
	 * of false.
	 */
	private boolean skipProgressUpdate = true;

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Consumes the one event that restoreCards expects from restoring the position.
			if (skipNextPageEvent) {
				skipNextPageEvent = false;

			} else {
				// Any pending message is replaced, so only the last page of a quick run of swipes
				// is played. Within 2 s of the previous change the delay is 2000 ms, otherwise 300
				// ms. For example, swipes at t=0 and t=1500 fire one message at t=3500, while a
				// single swipe fires at t=300.
				handler.removeMessages(1);
				Message msg = handler.obtainMessage(1);
				long curTimestamp = System.currentTimeMillis();
				if (curTimestamp - lastPageChangeTime < 2000) {
					handler.sendMessageDelayed(msg, 2000);
				} else {
					handler.sendMessageDelayed(msg, 300);
				}
				lastPageChangeTime = curTimestamp;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling settles, touch tracking ends and the settled card is given its full
			// scale, since the transformer stops scaling once touchingPager is false.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				touchingPager = false;
				scaleCurrentCard(playerPager.getCurrentItem());
			}
		}

	};

	private ProgressSeekListener seekListener = new ProgressSeekListener();

	private RadioFollowListener followListener = new RadioFollowListener();

	/**
	 * Tracks drags on the seek bar; isTracking is read by updateProgressTexts to keep player ticks
	 * from overwriting the labels during a drag.
	 */
	private class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

		public boolean isTracking = false;

		@Override
		public void onProgressChanged(SeekBar seek, int progress,
				boolean userTouch) {
			// Runs for both user and programmatic changes, so the time label always follows the
			// thumb position.
			moveThumb(progress);
			updateProgressTexts(userTouch, progress, seek.getMax());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isTracking = true;
			thumbText.setChecked(true);
			// Remembered so the stop handler can tell a forward seek from a backward one and
			// report both ends.
			seekStartProgress = seekBar.getProgress();
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isTracking = false;
			thumbText.setChecked(false);
			// The player seeks only when the finger lifts, not on every change during the drag.
			PlayerManager.getInstance(getActivity()).seek(
					seekBar.getProgress());

			String seekType;
			// Equal positions count as a forward seek.
			if (seekBar.getProgress() >= seekStartProgress) { // seek forward
				seekType = "2";
			} else { // seek backward
				seekType = "1";
			}

			if (RadioPlaylistManager.getInstance(getActivity())
					.getCurrentRadio() != null
					&& PlayItemManager.getInstance(getActivity())
							.getCurrentPlayItem() != null) {

				String radioId = String
						.valueOf(RadioPlaylistManager
								.getInstance(getActivity()).getCurrentRadio()
								.getRadioId());
				String audioId = String
						.valueOf(PlayItemManager
								.getInstance(getActivity())
								.getCurrentPlayItem().getAudioId());
				// Positions are reported in whole seconds by integer division, for example 65400
				// becomes "65". The event is sent only when both a current radio and a current
				// play item exist.
				StatisticsManager.getInstance(getActivity()).sendDurationEvent(
						"300023",
						radioId,
						audioId,
						seekType,
						String.valueOf(seekStartProgress / 1000),
						String.valueOf(seekBar.getProgress() / 1000));
			}

			skipProgressUpdate = false;
		}

	}

	/**
	 * Places the time label in proportion to progress across a width rebuilt as the bar width plus
	 * twice its left offset. Example: left 40 and width 1000 give 1080; with an inset of 20 and a
	 * label 100 wide the usable span is 940, so 50% puts the label at 470 + 20 = 490, clamped to
	 * the range 20..960. With max 0 and progress 0 the float division gives NaN, which casts to 0,
	 * so the label sits at the inset.
	 */
	private void moveThumb(int progress) {
		int screenWidth = progressSeekBar.getWidth()
				+ progressSeekBar.getLeft() * 2;
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) thumbText
				.getLayoutParams();
		lp.leftMargin = (int) (((float) progress / progressSeekBar.getMax()) * (screenWidth
				- thumbLeftMargin * 2 - thumbText.getWidth()))
				+ thumbLeftMargin;
		if (lp.leftMargin < thumbLeftMargin) {
			lp.leftMargin = thumbLeftMargin;
		} else if (lp.leftMargin > screenWidth - thumbLeftMargin
				- thumbText.getWidth()) {
			lp.leftMargin = screenWidth - thumbLeftMargin - thumbText.getWidth();
		}

		thumbText.setLayoutParams(lp);
	}

	private void updateProgressTexts(boolean fromUser, int progress, int total) {
		// The && binds before ||: a user drag always updates the labels, while other updates apply
		// only when no drag is in progress.
		if (fromUser || seekListener != null && !seekListener.isTracking) {
			durationText.setText(TimeUtils.formatDuration(total));
			thumbText.setText(TimeUtils.formatDuration(progress));
		}
	}

	private ProgressBar bufferingProgress;

	/**
	 * For radio type "0" or "MY_RADIO_0", the title is the formatted order number followed by the
	 * audio name; any other type shows the name alone. Nothing changes without both a play item
	 * and a current radio.
	 */
	private void updateAudioTitle(PlayItem playItem) {
		PlayerRadioListItem playerRadio = RadioPlaylistManager.getInstance(
				getActivity()).getCurrentRadio();
		if (playItem != null && playerRadio != null) {
			String title;
			if (playerRadio.getRadioType().equals("0") || playerRadio.getRadioType().equals("MY_RADIO_0")) {
				title = String.format(getString(R.string.audio_num), playItem.getOrderNum()) + playItem.getAudioName();
			} else {
				title = playItem.getAudioName();
			}
			
			audioTitleText.setText(title);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void refreshPlayItemUi(PlayItem playItem) {
		if (playItem != null) {
			progressSeekBar.setMax(playItem.getDuration());
			// The bar jumps to the item's saved position only when progress updates are not being
			// skipped.
			if (skipProgressUpdate) {
				progressSeekBar.setProgress(playItem.getPosition());
			}

			updateAudioTitle(playItem);

			String audioId = playItem.getAudioId() + "";

			PlayerRadioListItem radio = RadioPlaylistManager.getInstance(
					getActivity()).getCurrentRadio();
			
			if (radio.getIsOffline()) {
				lockCheckBox.setVisibility(View.INVISIBLE);
			} else {
				lockCheckBox.setVisibility(View.VISIBLE);
			}

			boolean isLiked;
			boolean hasLikeState = LikeFollowManager.getInstance()
					.hasLikeState(audioId);
			if (hasLikeState) {
				isLiked = LikeFollowManager.getInstance().isLiked(audioId);
			} else {
				// Falls back to the item's own flag, where 1 means liked, when this session has
				// not recorded a like.
				isLiked = playItem.getLikedState() == 1;
			}

			if (isLiked) {
				likeButton.setText(R.string.like_already);
				likeButton.setEnabled(false);
			} else {
				likeButton.setText(R.string.like);
				likeButton.setEnabled(true);
			}

			// Warns when the download manager is ready, the audio is not in the download list, and
			// the item is marked offline.
			if (DownloadManager2.getInstance(getActivity()).isReady() && !DownloadListManager.getInstance(getActivity()).hasItem(audioId) && playItem.isOffline()) {
				ToastUtil.showToast(getActivity(), R.string.current_content_unavailable,
						Toast.LENGTH_SHORT);
			}

			// Offline items hide both the follow button and the followed icon; a later
			// updateFollowState call restores one of them.
			if (playItem.isOffline()) {
				followButton.setVisibility(View.INVISIBLE);
				followedIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * For radio type "3" or "MY_RADIO_3" the button is hidden and a cover view is shown instead.
	 * For other types the button is enabled unless the download manager is ready and already lists
	 * this audio.
	 */
	private void updateDownloadButton(PlayItem playItem) {
		boolean isInOfflineList = false;
		if (DownloadManager2.getInstance(getActivity()).isReady() && DownloadListManager.getInstance(getActivity()).hasItem(playItem.getAudioId() + "")) {
			isInOfflineList = true;
		}
		PlayerRadioListItem currentRadio = RadioPlaylistManager.getInstance(getActivity()).getCurrentRadio();
		if (currentRadio.getRadioType().equals("3") || currentRadio.getRadioType().equals("MY_RADIO_3")) {
			downloadCover.setVisibility(View.VISIBLE);
			downloadButton.setVisibility(View.GONE);
			downloadButton.setText(R.string.offline);
		} else {
			downloadCover.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			if (isInOfflineList) {
				downloadButton.setEnabled(false);
				downloadButton.setText(R.string.offline_already);
			} else {
				downloadButton.setEnabled(true);
				downloadButton.setText(R.string.offline);
			}
		}
	}

	/**
	 * Rebuilds the cards from the first radio up to one past the playing index and moves the pager
	 * there. Events are ignored while pageSyncing is false, so changes caused by a swipe's own
	 * playIndex call are not fed back.
	 */
	private RadioPlaylistManager.PlayingRadioChangedListener radioListListener = new RadioPlaylistManager.PlayingRadioChangedListener() {

		@Override
		public void onPlayingRadioChanged(
				ArrayList<PlayerRadioListItem> radioList, int pos) {
			if (pageSyncing) {
				pageEnabled = false;

				LOG.info("steven onPlayingRadioChanged");
				cardList.clear();

				// When the playing index is 6, history is trimmed and index 5 is then used for the
				// cards, the title and the pager position.
				if (pos == 6) {
					RadioPlaylistManager.getInstance(getActivity())
							.trimHistory();
					pos = 5;
				}

				// Builds cards 0..pos+1, capped by the list size. For example, pos 3 in a list of
				// 10 gives 5 cards, and pos 3 in a list of 4 gives 4.
				for (int i = 0; i <= pos + 1 && i < radioList.size(); i++) {
					PlayCardView itemView = new PlayCardView(getActivity());
					itemView.setPicUrl(radioList.get(i).getPicUrl());

					cardList.add(itemView);
				}
				cardAdapter.notifyDataSetChanged();

				titleMarquee.setText(radioList.get(pos).getRadioName());
				updateFollowState(radioList.get(pos));

				playerPager.setCurrentItem(pos);
				scaleCurrentCard(pos);
				coverView.setVisibility(View.GONE);

				// The 500 ms delay lets the page-selected message from setCurrentItem arrive while
				// pageEnabled is false, so it only resets preIndex.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pageEnabled = true;
					}
				}, 500);
			}
		}

	};

	@Override
	public void onDestroy() {
		LOG.info("onDestroy");

		super.onDestroy();

		// Marks the fragment as gone before unregistering the player, playlist and follow
		// listeners from their shared managers.
		destroyed = true;
		// Removes the player, playlist and follow listeners; destroyed also stops the pending
		// restore runnable.
		PlayerManager.getInstance(getActivity()).removePlayerStateListener(
				playerListener);
		RadioPlaylistManager.getInstance(getActivity()).removeListener(
				radioListListener);
		LikeFollowManager.getInstance().removeFollowListener(followListener);
	}

	/**
	 * Rebuilds the cards from the managers' current state when the view is created. An empty
	 * playlist shows the cover view and leaves the pager empty.
	 */
	private void restoreCards() {
		int pos = RadioPlaylistManager.getInstance(getActivity())
				.getCurrentIndex();
		int count = RadioPlaylistManager.getInstance(getActivity())
				.getRadioCount();

		if (count == 0) {
			coverView.setVisibility(View.VISIBLE);
		} else {

			coverView.setVisibility(View.GONE);

			cardList.clear();
			// Same range as radioListListener: radios 0 through one past the current index, capped
			// by the count.
			for (int i = 0; i <= pos + 1 && i < count; i++) {
				PlayCardView itemView = new PlayCardView(getActivity());
				itemView.setPicUrl(RadioPlaylistManager
						.getInstance(getActivity()).getRadio(i).getPicUrl());
				cardList.add(itemView);
			}
			cardAdapter.notifyDataSetChanged();

			PlayerRadioListItem radio = RadioPlaylistManager.getInstance(
					getActivity()).getCurrentRadio();
			if (radio != null) {
				titleMarquee.setText(radio.getRadioName());

				updateFollowState(radio);
			}

			PlayItem playItem = PlayItemManager.getInstance(getActivity())
					.getCurrentPlayItem();
			if (playItem != null) {
				updateAudioTitle(playItem);

				// The pager starts at item 0, so only a nonzero target fires a page-selected
				// event; the flag swallows it so restoring does not restart playback or send swipe
				// statistics.
				if (pos != 0) {
					skipNextPageEvent = true; // skip page event for restoring position.
				}

				// The pager is moved only when there is a current play item; otherwise it stays at
				// item 0.
				playerPager.setCurrentItem(pos);
				scaleCurrentCard(pos);
			}
		}
	}

	/**
	 * Applies the user's lock choice to the player, dims the neighbouring cards and reports the
	 * change. The statistics event is sent only when both a current radio and a play item exist.
	 */
	CompoundButton.OnCheckedChangeListener lockChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
    		PlayerManager.getInstance(getActivity()).setLockMode(isChecked);
    		setAdjacentCardsAlpha(isChecked);
    		
    		String eventCode = "";
    		if (isChecked) {
    			ToastUtil.showToast(getActivity(), R.string.radio_locked_tip, Toast.LENGTH_SHORT);
    			eventCode = "300026";
    		} else {
    			eventCode = "300027";
    		}
    		PlayerRadioListItem radio = RadioPlaylistManager.getInstance(getActivity()).getCurrentRadio();
    		PlayItem playItem = PlayItemManager.getInstance(getActivity()).getCurrentPlayItem();
    		if (radio != null && playItem != null) {
    			StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent(eventCode, "200002", radio.getRadioId() + "", playItem.getAudioId() + "");
    		}
		}
	};
	
	PlayerManager.OnLockModeChangedListener lockListener = new PlayerManager.OnLockModeChangedListener() {
		
		@Override
		public void onLockModeChanged() {
			// The listener is detached while unchecking, so resetting the box does not call
			// setLockMode again or send another statistics event; it is reattached afterwards.
			lockCheckBox.setOnCheckedChangeListener(null);
			
			lockCheckBox.setChecked(false);
			setAdjacentCardsAlpha(false);
			
			lockCheckBox.setOnCheckedChangeListener(lockChangeListener);
		}
	};
	
	/**
	 * When locked, the cards on each side of the current one are dimmed to alpha 0.3 and a cover
	 * is shown over the pager to block swipes; unlocking restores alpha 1.0 and removes the cover.
	 * With one card or none, nothing changes, not even the cover.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setAdjacentCardsAlpha(boolean isLocked) {
		if (cardList.size() > 1) {
			int curIndex = playerPager.getCurrentItem();
			if (isLocked) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if ((curIndex - 1) >= 0) {
						cardList.get(curIndex - 1).setAlpha((float) 0.3);
					}
					if ((curIndex + 1) < cardList.size()) {
						cardList.get(curIndex + 1).setAlpha((float) 0.3);
					}
				}
				pagerCover.setVisibility(View.VISIBLE);
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if ((curIndex - 1) >= 0) {
						cardList.get(curIndex - 1).setAlpha((float) 1.0);
					}
					if ((curIndex + 1) < cardList.size()) {
						cardList.get(curIndex + 1).setAlpha((float) 1.0);
					}
				}
				pagerCover.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Touches on the lock cover are not consumed. A drag followed by a finger-up shows the
	 * "switching forbidden" toast once and resets the flag.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View touchedView, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				switchMoved = true;
			} else if (event.getAction() == MotionEvent.ACTION_UP && switchMoved) {
				ToastUtil.showToast(getActivity(), R.string.switch_radio_forbidden, Toast.LENGTH_SHORT);
				switchMoved = false;
			}
			
			return false;
		}
	};

	/**
	 * Opens the plain share dialog (flag 1) only with a network and at least one card, because
	 * showShareDialog reads the current card's bitmap. Otherwise an error dialog offers a retry.
	 */
	private void onShareClicked() {
		if (NetworkUtil.isNetworkAvailable(getActivity()) && cardList.size() > 0) {
			showShareDialog(1);
		} else {
			showNetworkErrorDialog();
		}
	}
	
	/**
	 * Shows the like-share dialog (flag 2) at most a configured number of times per calendar day
	 * and returns whether it was shown. The stored time and count reset when the stored date
	 * differs from today. For example, with a quota of 2, the first two likes of a day show the
	 * dialog and the third falls back to the toast. A quota of 0 or less never shows it.
	 */
	private boolean tryShowLikeShareDialog() {
		boolean shareDialogShown = false;
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (cardList.size() > 0) {
				boolean isLikeShareEnable = HomeConfigManager.getInstance(getActivity()).isPlayerLikeEnabled();
				if (isLikeShareEnable) {
					FloatLayerData floatLayerData = HomeConfigManager.getInstance(getActivity()).getPlayerLikeFloatLayer();
					// float layer data without an image is ignored
					if (floatLayerData != null && !TextUtils.isEmpty(floatLayerData.getImg())) {
						long lastLikeShareTime = AppPrefs.getLikeShareTime(getActivity());
						String currentDate = TimeUtils.formatNow("yyyy/MM/dd");
						String lastLikeShareDate = TimeUtils.formatTime(lastLikeShareTime, "yyyy/MM/dd");
						if (!currentDate.equals(lastLikeShareDate)) { //not the same day, so reset everytime before check.
							// Resetting the time along with the count makes later calls on the
							// same day compare equal and keep counting.
							AppPrefs.setLikeShareTime(getActivity(), System.currentTimeMillis());
							AppPrefs.setLikeHasSharedCount(getActivity(), 0);
						}

						int shouldShareCount = HomeConfigManager.getInstance(getActivity()).getLikeShareCount();
						if (shouldShareCount > 0) {
							int likeHasSharedCount = AppPrefs.getLikeHasSharedCount(getActivity());
							if (likeHasSharedCount < shouldShareCount) {
								AppPrefs.setLikeHasSharedCount(getActivity(), likeHasSharedCount + 1);
								
								showShareDialog(2);
								
								shareDialogShown = true;
							}
						}
					}
					
				}
			}
		}
		
		return shareDialogShown;
	}

	/**
	 * Builds a share dialog of the given kind, 1 for plain share and 2 for like-share; any other
	 * flag shows nothing. Each selected target shares the current play item, may report the share
	 * to the server, and sends a statistics event with the dialog kind.
	 */
	private void showShareDialog(int flag) {
		PlayItem playItem = PlayItemManager.getInstance(getActivity()).getCurrentPlayItem();
		final PlayerRadioListItem radio = RadioPlaylistManager.getInstance(getActivity()).getRadio(playerPager.getCurrentItem());
		if (playItem != null) {
			final PlayItem playItem2 = playItem;
			ShareDialog dialog = null;
			if (flag == 1) {
				dialog = ShareDialog.createShareDialog(getActivity());
			} else if (flag == 2) {
				dialog = ShareDialog.createLikeShareDialog(getActivity());
			}
			
			if (dialog != null) {
				final int dialogType = flag;
				// The bitmap cached on the current card is captured when the dialog opens; only
				// two of the targets below pass it on, and the others pass null.
				final Bitmap shareBitmap = cardList.get(playerPager.getCurrentItem()).getCachedBitmap();
				dialog.setShareListener(new ShareDialog.OnShareListener() {

					@Override
					public void onShareTypeSelected(ShareEntry.ShareType shareType) {
						LOG.info("share type: {}", shareType);

						String shareTarget = "";
						if (shareType != null) {
							String s = playItem2.getShareUrl();
							// An empty share URL from the item is replaced by a fixed page
							// address.
							final String shareWebUrl = TextUtils.isEmpty(s) ? "http://www.radio.example" : s;

							switch (shareType) {
							case TYPE_WECHAT:
								shareTarget = "12";
								ShareAPI.shareMusic(getActivity(), ShareAPI.ShareTarget.WECHAT_SESSION, 
										playItem2.getPlayUrl(), shareWebUrl, getShareImageUrl(playItem2), shareBitmap, buildOrderTitle(playItem2), buildAlbumText(playItem2));
								break;

							case TYPE_WECHAT_FRIENDS:
								shareTarget = "11";
								ShareAPI.shareMusic(getActivity(), ShareAPI.ShareTarget.WECHAT_TIMELINE, 
										playItem2.getPlayUrl(), shareWebUrl, getShareImageUrl(playItem2), shareBitmap, buildOrderTitle(playItem2), buildAlbumText(playItem2));
								break;
							case TYPE_QQ_FRIEND: {
								shareTarget = "13";
								ShareAPI.shareMusic(getActivity(), ShareAPI.ShareTarget.QQ, 
										playItem2.getPlayUrl(), shareWebUrl, getShareImageUrl(playItem2), null, buildOrderTitle(playItem2), buildAlbumText(playItem2));
							}
								
								break;
							case TYPE_QZONE:
								shareTarget = "15";
								ShareAPI.shareMusic(getActivity(), ShareAPI.ShareTarget.QZONE, 
										playItem2.getPlayUrl(), shareWebUrl, getShareImageUrl(playItem2), null, buildOrderTitle(playItem2), buildAlbumText(playItem2));
								break;
							case TYPE_SINA_WEIBO: {
								shareTarget = "10";
								String weiboText = "";
								// The text for this target comes from a separate config template,
								// chosen by the dialog kind.
								if (dialogType == 1) {
									weiboText = buildWeiboShareText(playItem2, shareWebUrl);
								} else if (dialogType == 2) {
									weiboText = buildLikeWeiboText(playItem2, shareWebUrl);
								}
								ShareAPI.shareMusicWithResult(getActivity(), ShareAPI.ShareTarget.WEIBO, 
										"", shareWebUrl, getShareImageUrl(playItem2), weiboText, "");	
							}
								
								break;

							default:
								break;
							}
							
							// A share report goes to the server only when the home config enables
							// it.
							if (HomeConfigManager.getInstance(getActivity()).isShareReportEnabled()) {
								new ShareReportDao(getActivity(), TAG).reportShare();
							}
							
							// Sent for every non-null choice; a choice handled by the default
							// branch is reported with an empty target code.
							StatisticsManager.getInstance(getActivity()).sendEventWithRefer(shareTarget, "200002", radio.getRadioId() + "", playItem2.getAudioId() + "", dialogType + "");
						}
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Formats the title from order number, audio name and album name. A configured template has
	 * its "[title]" and "[link]" placeholders replaced; an empty template falls back to a default
	 * format of title and link.
	 */
	private String buildWeiboShareText(PlayItem playItem, String webUrl) {
		String title = getActivity().getString(R.string.weibo_share_title_text);
		title = String.format(title, playItem.getOrderNum(), playItem.getAudioName(), playItem.getAlbumName());

		String shareHint = null;
		String rawHints = HomeConfigManager.getInstance(getActivity()).getPlayerShareWeibo();
		if (TextUtils.isEmpty(rawHints)) { // empty, use default text
			String formatText = getActivity().getString(R.string.weibo_default_share_text);
			shareHint = String.format(formatText, title, webUrl);

		} else {
			shareHint = rawHints.replace("[title]", title).replace("[link]", webUrl);
		}

		return shareHint;
	}
	
	/**
	 * Same construction as buildWeiboShareText, but it reads the like-share template from the
	 * config.
	 */
	private String buildLikeWeiboText(PlayItem playItem, String webUrl) {
		String title = getActivity().getString(R.string.weibo_share_title_text);
		title = String.format(title, playItem.getOrderNum(), playItem.getAudioName(), playItem.getAlbumName());

		String shareHint = null;
		String rawHints = HomeConfigManager.getInstance(getActivity()).getPlayerLikeWeibo();
		if (TextUtils.isEmpty(rawHints)) { // empty, use default text
			String formatText = getActivity().getString(R.string.weibo_default_share_text);
			shareHint = String.format(formatText, title, webUrl);

		} else {
			shareHint = rawHints.replace("[title]", title).replace("[link]", webUrl);
		}

		return shareHint;
	}

	/**
	 * Produces the formatted order number, then ": ", then the audio name.
	 */
	private String buildOrderTitle(PlayItem playItem) {
		String text = String.format(getActivity().getString(R.string.audio_order_num), playItem.getOrderNum());
		return text + ": " + playItem.getAudioName();
	}

	/**
	 * Prefixes the album name with a localized string; a null album name is appended as "null" by
	 * string concatenation.
	 */
	private String buildAlbumText(PlayItem playItem) {
		String albumName = playItem.getAlbumName();
		return getActivity().getString(R.string.from) + albumName;
	}

	private String getShareImageUrl(PlayItem playItem) {
		return playItem.getAlbumPic();
	}

	private void showNetworkErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setNegativeButton(R.string.got_it, null);
		builder.setPositiveButton(R.string.try_again,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						onShareClicked();
					}
				});

		builder.setTitle(R.string.no_network);
		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class RadioFollowListener extends RadioState {

		@Override
		void setRadioFollowed(String radioId, boolean followed) {
			if (!TextUtils.isEmpty(radioId)) {
				Context context = getActivity();
				if (context != null) {
					PlayerRadioListItem curRadioItem = RadioPlaylistManager.getInstance(context).getCurrentRadio();
					if (curRadioItem != null) {
						long curRadioId = curRadioItem.getRadioId();
						if (radioId.equals(String.valueOf(curRadioId))) {
							if (followed) {
								followButton.setVisibility(View.INVISIBLE);
								followedIcon.setVisibility(View.VISIBLE);
							} else {
								followButton.setVisibility(View.VISIBLE);
								followedIcon.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * After 500 ms, tells the host activity to show the player guide, provided the fragment is
	 * still attached.
	 */
	private void showGuideDelayed() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if (getActivity() != null) {
					((GuidePageListener) getActivity()).onGuidePageChanged(UserGuideSetting.GuidePageType.TYPE_PLAYER);
				}
			}
		}, 500);
	}

	/**
	 * Each time the fragment becomes visible again, the share tip gets another chance under its
	 * daily quota.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		LOG.info("onHiddenChanged");
		if (!hidden) {
			showShareTip();
		}
	}
	
	/**
	 * Shows an image popup above the share button at most a configured number of times per day.
	 * The daily reset works as in tryShowLikeShareDialog, and nothing is shown without a network,
	 * the feature flag and an image URL.
	 */
	private void showShareTip() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			boolean isFloatLayerEnable = HomeConfigManager.getInstance(getActivity()).isPlayerShareTipsEnabled();
			FloatLayerData floatLayerData = HomeConfigManager.getInstance(getActivity()).getPlayerShareTipsFloatLayer();
			if (isFloatLayerEnable && floatLayerData != null && !TextUtils.isEmpty(floatLayerData.getImg())) {
				long lastTopicShareTipsTime = AppPrefs.getPlayerTopicTime(getActivity());
				String currentDate = TimeUtils.formatNow("yyyy/MM/dd");
				String lastTopicShareTipsDate = TimeUtils.formatTime(lastTopicShareTipsTime, "yyyy/MM/dd");
				if (!currentDate.equals(lastTopicShareTipsDate)) { //not the same day, so reset everytime before check.
					AppPrefs.setPlayerTopicTime(getActivity(), System.currentTimeMillis());
					AppPrefs.setPlayerTopicClickCount(getActivity(), 0);
				}

				int shouldDisplayCount = HomeConfigManager.getInstance(getActivity()).getTopicShareCount();
				if (shouldDisplayCount > 0) {
					int topicHasDisplayedCount = AppPrefs.getPlayerTopicClickCount(getActivity());
					if (topicHasDisplayedCount < shouldDisplayCount) {
						AppPrefs.setPlayerTopicClickCount(getActivity(), topicHasDisplayedCount + 1);
						
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_activity_tip, null);
						int width = (int) getResources().getDimension(R.dimen.share_tip_width);
						int height = (int) getResources().getDimension(R.dimen.share_tip_height);
						PopupWindow pop = new PopupWindow(view, width, height, false);
						// A background drawable is set so the outside-touchable popup can be
						// dismissed by a touch outside it.
						pop.setBackgroundDrawable(new BitmapDrawable());
						pop.setOutsideTouchable(true);
						pop.setFocusable(true);
						
						NetworkImageView networkImageView = (NetworkImageView) view.findViewById(R.id.img_share_tip);
						networkImageView.setImageUrl(floatLayerData.getImg(), BitmapCache.getInstance(getActivity()).getImageLoader());
						
						// The x offset aligns the popup's right edge with the button's, and the y
						// offset lifts it above the button. For example, a 300-wide popup over a
						// 100-wide button shifts left by 200.
						pop.showAsDropDown(shareButton, -(width - shareButton.getWidth()), -(shareButton.getHeight() + height));
					}
					
				}
			}
		}
	}

	/**
	 * While a finger is on the pager, sets each page's image scale from its offset as max(1.0,
	 * 1.25 - |offset|): 1.25 at the centre, 1.15 at offset 0.1, and 1.0 from 0.25 onward.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class ScalePageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View view, float pageOffset) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && touchingPager) {
				float scaleFactor = Math.max(1.0f, 1.25f - Math.abs(pageOffset));
				view.findViewById(R.id.layout_image).setScaleX(scaleFactor);
				view.findViewById(R.id.layout_image).setScaleY(scaleFactor);
			}
		}
	}
}
