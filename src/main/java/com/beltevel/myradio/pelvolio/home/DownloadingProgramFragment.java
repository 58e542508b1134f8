/*
 * Shows the list of program downloads, with per-row pause, resume and play actions and controls to
 * pause or start all tasks and to delete all tasks. Download callbacks, row taps, button taps and
 * dialog choices all post messages to uiHandler. MESSAGE_CODE_INIT reloads the list from
 * DownloadListManager, rebuilds itemCache, refreshes the adapter and sets the two toolbar buttons.
 * Progress callbacks repaint only the one row whose views are held in currentProgressBar and
 * currentStatusView. The download listeners are registered in onResume and removed in onPause, and
 * only while DownloadManager2 reports itself ready.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.DownloadManagerApi;
import com.beltevel.myradio.pelvolio.download.DownloadUtils;
import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.download.model.DownloadItemStore;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.widget.FlyAnimationHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadingProgramFragment extends Fragment {
	private static final Logger LOG = LoggerFactory
			.getLogger(DownloadingProgramFragment.class);
	public final static String TAG = DownloadingProgramFragment.class
			.getSimpleName();

	/**
	 * Index of the current items by audio id, rebuilt on every reload, so progressListener can
	 * tell whether a reported audio id belongs to a row on screen.
	 */
	private DownloadItemStore itemCache = new DownloadItemStore();

	private List<DownloadItem> items = new LinkedList<DownloadItem>();
	private ListView listView;
	private AlertDialog dialog;

	private ImageView playerButton;

	private TextView clearAllButton;
	private TextView pauseAllButton;

	/**
	 * Last percentage sent for the active task, or -1 when no value has been sent yet. The task
	 * callbacks reset it to -1 so the first report of the next task always gets through, since any
	 * percent of 0 or more is greater than -1.
	 */
	private int lastPercent = -1;
	/**
	 * Views of the row bound with STATUS_DOWNLOADING. When several rows are bound with that
	 * status, the last one bound wins. They are tagged with the audio id of the bound item, which
	 * is how progress updates skip views that have been recycled for another row.
	 */
	private ProgressBar currentProgressBar;
	private TextView currentStatusView;

	/**
	 * True when at least one item is paused, not only when every item is. It decides whether the
	 * pause-all button starts or pauses all tasks.
	 */
	private boolean allPaused = false;

	private View rootView;


	/**
	 * A no-argument Handler runs messages on the looper of the thread that creates the fragment.
	 * Listener callbacks post here instead of touching the views directly.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LOG.info("handler, receive msg code : {}", msg.what);
			// While the download manager is not ready, every message, including INIT, is dropped
			// rather than deferred.
			if (!DownloadManager2.getInstance(getActivity())
					.isReady()) {
				return;
			}
			Bundle bundle = null;
			switch (msg.what) {
			case MESSAGE_CODE_INIT:
				reloadItems();
				notifyAdapterChanged();
				updateClearAllButton();
				updateAllButton();
				break;
			// Finishing a task and failing a task both lead to a full reload, because the status
			// of the item has changed.
			case MESSAGE_CODE_TASK_FINISHED:
				uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
				break;
			case MESSAGE_CODE_TASK_ERROR:
				uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
				break;
			// The bundle keys must match the ones progressListener writes: audioId, downloadedSize
			// and totalSize.
			case MESSAGE_CODE_PROGRESS_CHANGED:
				bundle = msg.getData();
				if (bundle != null) {
					String audioId = bundle.getString("audioId");
					long downloadedSize = bundle.getLong("downloadedSize");
					long totalSize = bundle.getLong("totalSize");
					updateProgress(audioId, downloadedSize, totalSize);
				}
				break;
			default:
				break;
			}
		}
	};

	private static final int MESSAGE_CODE_INIT = 0;
	private static final int MESSAGE_CODE_TASK_FINISHED = 1;
	private static final int MESSAGE_CODE_TASK_ERROR = 2;
	private static final int MESSAGE_CODE_PROGRESS_CHANGED = 3;

	/**
	 * These are compared with DownloadItem.getDownloadStatus(), so they must match the values the
	 * download layer stores.
	 */
	private static final int STATUS_WAITING = 1;
	private static final int STATUS_DOWNLOADING = 2;
	private static final int STATUS_PAUSED = 3;
	private static final int STATUS_SUCCESS = 256;

	/**
	 * Ignores ids that are not in itemCache and ids that are not on the tracked progress bar. It
	 * records the new size on the cached item and posts only when the whole percent rises, which
	 * throttles UI messages to about one per percent.
	 */
	private DownloadManagerApi.ProgressListener progressListener = new DownloadManagerApi.ProgressListener() {
		@Override
		public void onProgress(String audioId, long downloadedSize) {

			if (itemCache.contains(audioId)) {
				if (currentProgressBar != null
						&& audioId.equals(currentProgressBar.getTag())) {
					DownloadItem downloadItem = itemCache.get(audioId);
					downloadItem.setDownloadedSize(downloadedSize);
					int percent = computePercent(downloadItem.getDownloadedSize(), downloadItem.getTotalSize());
					// Only post an update when the percentage has grown
					if (percent <= lastPercent) {
						LOG.debug("not update Progress, history percent: {}", percent);
					} else {
						lastPercent = percent;
						Message msg = uiHandler.obtainMessage(MESSAGE_CODE_PROGRESS_CHANGED);
						Bundle bundle = new Bundle();
						bundle.putString("audioId",
								downloadItem.getAudioId());
						bundle.putLong("downloadedSize",
								downloadItem.getDownloadedSize());
						bundle.putLong("totalSize", downloadItem.getTotalSize());
						msg.setData(bundle);
						uiHandler.sendMessage(msg);
					}
				}

			}
		}
	};

	/**
	 * The position is used directly as an index into items, because no header views are added to
	 * the list. Returning true consumes the long press.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			DownloadItem item = items.get(arg2);
			if (item != null) {
				showDeleteDialog(item);
			}

			return true;
		}
	};

	/**
	 * Each task event clears lastPercent. Finish, error and queue changes reload the list, while a
	 * start needs no reload.
	 */
	private DownloadManagerApi.TaskStatusListener downloadListener = new DownloadManagerApi.TaskStatusListener() {
		@Override
		public void onTaskFinished(String audioId) {
			lastPercent = -1;
			uiHandler.sendEmptyMessage(MESSAGE_CODE_TASK_FINISHED);
		}

		@Override
		public void onTaskError(String audioId, DownloadException exception) {
			lastPercent = -1;
			uiHandler.sendEmptyMessage(MESSAGE_CODE_TASK_ERROR);
		}

		@Override
		public void onTaskStarted(String taskId) {
			lastPercent = -1;
		}

		@Override
		public void onQueueChanged() {
			uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
		}

	};

	private BaseAdapter adapter = new BaseAdapter() {


		// Tapping the action icon on a row toggles it: waiting or downloading becomes paused, and
		// paused becomes waiting, which starts it. Any unknown status also becomes waiting.
		private View.OnClickListener actionClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.img_action:
					DownloadItem item = (DownloadItem) v.getTag();
					int status;
					switch (item.getDownloadStatus()) {
					case STATUS_WAITING:
						status = STATUS_PAUSED;
						ToastUtil.showToast(getActivity(), R.string.offline_paused, 0);
						break;
					case STATUS_DOWNLOADING:
						status = STATUS_PAUSED;
						ToastUtil.showToast(getActivity(), R.string.offline_paused, 0);
						break;
					case STATUS_PAUSED:
						status = STATUS_WAITING;
						ToastUtil.showToast(getActivity(), R.string.offline_started,0);
						break;
					// A finished item is played instead of toggled. It flies an animation from the
					// tapped icon to the player button and sends a statistics event. The return
					// skips the status change and the reload below.
					case STATUS_SUCCESS:
						PlayerManager
								.getInstance(getActivity()).playDownloadItem(item);
						FlyAnimationHelper flyAnimationHelper = new FlyAnimationHelper(
								getActivity());
						flyAnimationHelper.flyToTarget(v, playerButton);
						StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent("300024", "200007", item.getPlayItem()
								.getAlbumId(), item.getAudioId());
						return;
					default:
						status = STATUS_WAITING;
						break;
					}
					// The icon is changed at once for feedback. The posted INIT then replaces it
					// with the status the manager actually stored, which stays unchanged when
					// handleStatusAction declines because the item is playing.
					setActionImage((ImageView) v, status);
					handleStatusAction(item, status);
					uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
					break;
				default:
					break;
				}
			}
		};

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int pos, View view, ViewGroup viewGroup) {
			LOG.info("getView, pos = {}", pos);

			// Standard holder reuse: the child views are looked up once per inflated row and kept
			// in the row's tag.
			ViewHolder holder;
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.item_downloading_program, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) view.findViewById(R.id.tv_title);
				holder.subTitleView = (TextView) view.findViewById(R.id.tv_sub_title);
				holder.statusView = (TextView) view.findViewById(R.id.tv_status);
				holder.actionView = (ImageView) view.findViewById(R.id.img_action);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
				// The original text colors are saved at inflation so that a recycled row which was
				// greyed as finished can be restored for an unfinished item.
				holder.statusColors = holder.statusView.getTextColors();
						
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			DownloadItem item = items.get(pos);
			if (item != null) {
				long downloadedSize = item.getDownloadedSize();
				long totalSize = item.getTotalSize();

				// The tag is set before the progress bar is cached as current, so updateProgress
				// can match incoming ids against it.
				holder.progressBar.setTag(item.getAudioId());
				updateProgressBar(holder.progressBar, downloadedSize,
						totalSize);

				if (item.getDownloadStatus() == STATUS_DOWNLOADING) {
					currentProgressBar = holder.progressBar;
					currentStatusView = holder.statusView;
				}

				String whichPeriod = String.format(getActivity().getString(R.string.order_num),item.getPlayItem().getOrderNum());
				holder.titleView.setText(whichPeriod + item.getPlayItem().getTitle());
				
				String albumName = item.getPlayItem().getAlbumName();


				holder.subTitleView.setText(getActivity().getString(R.string.from)
						+ albumName);

				holder.statusView.setTag(item.getAudioId());

				// A finished row shows total/total in grey, for example "10M/10M" if formatSize
				// renders sizes that way, no matter what downloadedSize holds.
				if (item.getDownloadStatus() == STATUS_SUCCESS) {
					holder.statusView.setEnabled(false);
					updateSizeText(holder.statusView, totalSize, totalSize);
					holder.statusView.setTextColor(getResources().getColor(
							R.color.text_grey));
				} else {
					holder.statusView.setEnabled(true);
					holder.statusView.setTextColor(holder.statusColors);
					updateSizeText(holder.statusView, downloadedSize, totalSize);
				}

				if (item.getDownloadStatus() == STATUS_DOWNLOADING) {
					currentStatusView = holder.statusView;
				}

				// The click listener reads the DownloadItem back from this tag, so the tag must be
				// reset on every bind of a recycled row.
				holder.actionView.setTag(item);
				holder.actionView.setOnClickListener(actionClickListener);

				setActionImage(holder.actionView, item.getDownloadStatus());
			}
			return view;
		}

		// An unknown status falls back to the downloading icon.
		private void setActionImage(ImageView actionButton, int status) {
			switch (status) {
			case STATUS_DOWNLOADING:
				actionButton
						.setImageResource(R.drawable.btn_downloading);
				break;
			case STATUS_WAITING:
				actionButton
						.setImageResource(R.drawable.btn_waiting);
				break;
			case STATUS_SUCCESS:
				actionButton
						.setImageResource(R.drawable.btn_my_radio_item_listen);
				break;
			case STATUS_PAUSED:
				actionButton
						.setImageResource(R.drawable.btn_paused);
				break;
			default:
				actionButton
						.setImageResource(R.drawable.btn_downloading);
				break;
			}
		}

		// Nothing is done for an item that the player is currently playing from its offline copy.
		// Only the paused and waiting statuses map to manager calls.
		private void handleStatusAction(DownloadItem downloadItem, int status) {
			if (downloadItem == null) {
				return;
			} else if (isPlaying(downloadItem)) {
				return;
			} else {
				switch (status) {
				case STATUS_PAUSED:
					DownloadManager2.getInstance(getActivity())
							.pauseProgramTask(downloadItem.getAudioId());
					break;
				case STATUS_WAITING:
					DownloadManager2.getInstance(getActivity())
							.startProgramTask(downloadItem.getAudioId());
					break;
				default:
					break;
				}
			}

		}

		// Holds one row's child views, together with the text colors the status view had when the
		// row was inflated.
		class ViewHolder{
			TextView titleView;
			TextView subTitleView;
			TextView statusView;
			ImageView actionView;
			ProgressBar progressBar;
			ColorStateList statusColors;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout params are not applied against
		// the container.
		rootView = inflater.inflate(R.layout.fragment_downloading_program, null);
		rootView.findViewById(R.id.img_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().onBackPressed();
					}
				});
		playerButton = (ImageView) rootView.findViewById(R.id.img_player);
		playerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoadStateListener)getActivity()).onLoadStart();
			}
		});
		pauseAllButton = (TextView) rootView.findViewById(R.id.img_pause_all);
		pauseAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAllPaused();
			}
		});
		clearAllButton = (TextView) rootView.findViewById(R.id.img_clear_all);
		clearAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmClearAll();
			}
		});
		listView = (ListView) rootView.findViewById(R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemLongClickListener(itemLongClickListener);

		// This is posted instead of called directly, so the list fills after onCreateView returns
		// and the views it touches are assigned.
		uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
		return rootView;
	}

	private void confirmClearAll() {
		if (!DownloadManager2.getInstance(getActivity())
				.isReady()) {
			return;
		}
		showClearAllDialog();
	}

	/**
	 * Does nothing before the manager is ready. After the call, the INIT reload recomputes
	 * allPaused and the button label from the new statuses.
	 */
	private void toggleAllPaused() {
		if (!DownloadManager2.getInstance(getActivity())
				.isReady()) {
			return;
		}

		if (allPaused) {
			DownloadManager2.getInstance(getActivity()).startAllProgramTasks();
		} else {
			DownloadManager2.getInstance(getActivity()).pauseAllProgramTasks();
		}

		uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
	}

	/**
	 * Example: items that are downloading, paused and waiting include one that is paused, so the
	 * button reads start_all and a tap starts every task. An empty list disables the button.
	 */
	private void updateAllButton() {
		if (items.isEmpty()) {
			allPaused = false;
			pauseAllButton.setEnabled(false);
			pauseAllButton.setText(R.string.pause_all);
		} else if (hasPausedItems()) {
			allPaused = true;
			pauseAllButton.setEnabled(true);
			pauseAllButton.setText(R.string.start_all);
		} else {
			allPaused = false;
			pauseAllButton.setEnabled(true);
			pauseAllButton.setText(R.string.pause_all);
		}
	}

	private void updateClearAllButton() {
		if (items.isEmpty()) {
			clearAllButton.setEnabled(false);
		} else {
			clearAllButton.setEnabled(true);
		}
	}

	/**
	 * Any non-null item that is neither downloading, waiting nor finished counts. A null entry is
	 * skipped.
	 */
	private boolean hasPausedItems() {
		for (DownloadItem item : items) {
			if (item != null) {
				if (item.getDownloadStatus() == STATUS_DOWNLOADING) {
					continue;
				}
				if (item.getDownloadStatus() == STATUS_WAITING) {
					continue;
				}
				if (item.getDownloadStatus() == STATUS_SUCCESS) {
					continue;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces any open dialog. On confirmation it collects the audio id of every listed item and
	 * deletes them in one manager call, then reloads.
	 */
	private void showClearAllDialog() {
		dismissDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						List<String> audioIds = new ArrayList<String>();
						for (DownloadItem program : items) {
							if (program == null) {
								return;
							}
							audioIds.add(program.getAudioId());
						}

						DownloadManager2.getInstance(
								getActivity()).deleteProgramTasks(audioIds);
						uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
					}
				});
		builder.setTitle(R.string.offline_delete_all_confirm);
		dialog = builder.create();

		dialog.show();
	}

	/**
	 * Playing means the player's current item is offline and has this item's audio id, the test
	 * DownloadedProgramFragment marks its rows with.
	 */
	private boolean isPlaying(DownloadItem item) {
		PlayItem playItem = PlayItemManager.getInstance(getActivity()).getCurrentPlayItem();
		return playItem != null && playItem.isOffline()
				&& item.getAudioId().equals(String.valueOf(playItem.getAudioId()));
	}

	/**
	 * Items that are playing from their offline copy cannot be deleted, so the dialog is not shown
	 * for them.
	 */
	private void showDeleteDialog(final DownloadItem item) {
		if (isPlaying(item)) {
			return;
		}
		dismissDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm_delete,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						List<String> audioIds = new ArrayList<String>();
						audioIds.add(item.getAudioId());
						DownloadManager2.getInstance(
								getActivity()).deleteProgramTasks(audioIds);
						uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
					}
				});
		builder.setTitle(String.format(
				getString(R.string.offline_delete_confirm), item.getPlayItem()
						.getTitle()));
		dialog = builder.create();

		dialog.show();
	}

	/**
	 * Keeps at most one dialog tracked. onDestroy also calls this, so no dialog is left showing
	 * after the fragment is gone.
	 */
	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Refreshes the list on every return to the screen, because downloads may have progressed
	 * while the screen was away. If the manager is not ready at this point, no listeners are added
	 * until the next resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		uiHandler.sendEmptyMessage(MESSAGE_CODE_INIT);
		PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(playerButton);
		if (DownloadManager2.getInstance(getActivity())
				.isReady()) {
			DownloadManager2.getInstance(getActivity())
					.addStatusListener(downloadListener);
			DownloadManager2.getInstance(getActivity())
					.addProgressListener(progressListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The removal mirrors onResume, so the listeners are held only while the fragment is
		// resumed.
		PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(playerButton);
		if (DownloadManager2.getInstance(getActivity())
				.isReady()) {
			DownloadManager2.getInstance(getActivity())
					.removeStatusListener(downloadListener);
			DownloadManager2.getInstance(getActivity())
					.removeProgressListener(progressListener);
		}
	}

	@Override
	public void onDestroy() {
		dismissDialog();
		super.onDestroy();
	}

	/**
	 * items is cleared and refilled in place, because the adapter reads this same list. itemCache
	 * is rebuilt afterwards from the new contents.
	 */
	private void reloadItems() {
		items.clear();
		List<DownloadItem> downloadedItems = DownloadListManager.getInstance(getActivity()).getItems();
		items.addAll(downloadedItems);
		itemCache.clear();
		itemCache.putAll(items);
	}

	private void notifyAdapterChanged() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Checks the text view and the bar separately against the audio id, because each keeps its own
	 * tag. If either view is not cached yet, nothing is updated.
	 */
	private void updateProgress(String audioId, long downloadedSize,
			long totalSize) {

		if (currentProgressBar != null && currentStatusView != null) {
			if (TextUtils.isEmpty(audioId)) {
				return;
			}
			if (audioId.equals(currentStatusView.getTag())) {
				updateSizeText(currentStatusView, downloadedSize, totalSize);
			}
			if (audioId.equals(currentProgressBar.getTag())) {
				updateProgressBar(currentProgressBar, downloadedSize, totalSize);
			}
		}

	}

	private void updateSizeText(TextView text, long downloaded, long total) {
		text.setText(DownloadUtils.formatSize(downloaded) + "/"
				+ DownloadUtils.formatSize(total));
	}

	private void updateProgressBar(ProgressBar progressBar, long downloaded,
			long total) {
		int percent = computePercent(downloaded, total);
		progressBar.setProgress(percent);
	}

	/**
	 * Returns 0 when either size is 0, which also avoids dividing by zero. Adding 0.1 keeps exact
	 * fractions from truncating one low. Example: 29 of 100 gives 29.1/100, which is 29, whereas
	 * 0.29 times 100 in double arithmetic falls just under 29.
	 */
	private int computePercent(long downloaded, long total) {
		int percent = 0;
		if (downloaded != 0 && total != 0) {
			double percentValue = (downloaded + 0.1) / total;
			percent = (int) (100 * percentValue);
		}
		return percent;
	}

	private void setupViews() {

	}

}
