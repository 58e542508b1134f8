/*
 * Lists the finished downloads of one album, plays them on tap, and deletes them either one at a
 * time by long-press or in bulk through an edit mode with select-all. The list is never changed in
 * place: download callbacks, clicks and lifecycle methods post message 0, and the handler rebuilds
 * programs from the download list manager and redraws. Checked state is kept on each DownloadItem,
 * so counts and button labels are recomputed by scanning programs. Download and player listeners
 * are added in onResume and removed in onPause, in both cases only while the download manager
 * reports ready.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.DownloadManagerApi;
import com.beltevel.myradio.pelvolio.download.model.DownloadAlbum;
import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.BitmapCache2;
import com.beltevel.myradio.pelvolio.util.BitmapUtils;
import com.beltevel.myradio.pelvolio.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 离线专辑节目列表
 * 管理按钮切换编辑模式, 编辑模式下可全选/删除
 */
public class DownloadedProgramFragment extends Fragment {


	public static final String TAG = DownloadedProgramFragment.class.getSimpleName();

	private static final Logger LOG = LoggerFactory.getLogger(DownloadedProgramFragment.class);


	private View rootView;

	/**
	 * Header text, filled from the "title" argument and shown once in onCreateView.
	 */
	public String title = "";
	private TextView manageText;
	private TextView selectText;
	private TextView deleteText;
	private ImageView playerImage;
	private ListView listView;

	private LinearLayout footerLayout;
	private View controlLayout;
	/**
	 * When true, row checkboxes show, a tap toggles the check instead of playing, and long-press
	 * does nothing.
	 */
	private boolean editMode = false;

	/**
	 * Backing list of the adapter; loadItems clears and refills it, then sorts it by
	 * DownloadItem's own ordering.
	 */
	private List<DownloadItem> programs = new LinkedList<DownloadItem>();

	/**
	 * Kept so that dismissDialog can close the previous confirmation before a new one opens, and
	 * again in onDestroy.
	 */
	private AlertDialog confirmDialog;

	/**
	 * Picks both the row layout and the filter in loadItems; set once from isAlbumTypeTwo when
	 * arguments are read.
	 */
	private boolean albumMode;

	// 0: 重新加载列表, 1: 任务完成, 2: 任务出错
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			LOG.info("handler, receive msg code : {}", msg.what);

			// Every message is dropped while the download manager is not ready, including the
			// reloads posted by onCreateView and onResume.
			if (!DownloadManager2.getInstance(getActivity()).isReady()) {
				return;
			}
			switch (msg.what) {
			case 0:
				loadItems();
				refreshList();
				updateActionButtons();
				break;
			// Codes 1 and 2 only repost 0, so a finished or failed task ends in the same full
			// reload, and that reload passes the ready check again.
			case 1:
				sendEmptyMessage(0);
				break;
			case 2:
				sendEmptyMessage(0);
				break;
			default:
				break;
			}

		}

	};


	private DownloadAlbum downloadAlbum;

	/**
	 * Returns true in every branch, so the long-press is consumed and no item click follows it.
	 */
	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (editMode) {
				return true;
			}

			DownloadItem item = programs.get(position);
			if (item != null) {
				confirmDeleteItem(item);
			}
			return true;
		}
	};

	/**
	 * Each callback only posts a message, so the list work runs in handleMessage on the looper of
	 * the thread that built the fragment.
	 */
	private DownloadManagerApi.TaskStatusListener downloadListener = new DownloadManagerApi.TaskStatusListener() {

		@Override
		public void onTaskStarted(String audioId) {

		}

		@Override
		public void onTaskFinished(String audioId) {
			messageHandler.sendEmptyMessage(1);
		}

		@Override
		public void onTaskError(String audioId, DownloadException exception) {
			messageHandler.sendEmptyMessage(2);
		}

		@Override
		public void onQueueChanged() {
			messageHandler.sendEmptyMessage(0);

		}

	};


	/**
	 * Uses two row layouts. Because albumMode does not change after onCreate, a recycled row
	 * always carries the holder type the current branch casts to.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		class ProgramViewHolder {
			CheckBox checkBox;
			NetworkImageView thumbnail;
			TextView titleView;
			TextView subTitleView;
			View playingIndicator;
		}

		class NormalViewHolder {
			CheckBox checkBox;
			TextView titleView;
			View playingIndicator;
		}


		@Override
		public int getCount() {
			return programs.size();
		}

		@Override
		public Object getItem(int position) {
			return programs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			if (albumMode) {
				ProgramViewHolder holder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.item_downloaded_music_program, null);
					holder = new ProgramViewHolder();
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
					holder.thumbnail = (NetworkImageView) convertView
							.findViewById(R.id.img_radio);
					holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder.subTitleView = (TextView) convertView.findViewById(R.id.tv_sub_title);
					holder.playingIndicator = convertView.findViewById(R.id.view_cur_playing);
					convertView.setTag(holder);
				} else {
					holder = (ProgramViewHolder) convertView.getTag();
				}
				bindProgramHolder(holder, position);
			} else {
				NormalViewHolder holder;
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.item_downloaded_normal_program, null);
					holder = new NormalViewHolder();
					holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
					holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
					holder.playingIndicator = convertView.findViewById(R.id.view_cur_playing);
					convertView.setTag(holder);
				} else {
					holder = (NormalViewHolder) convertView.getTag();
				}
				bindNormalHolder(holder, position);

			}
			return convertView;
		}

		private void bindProgramHolder(ProgramViewHolder holder, int position) {
			DownloadItem item = programs.get(position);
			if (item != null) {
				try {
					// The error image and the default picture are set first, so a recycled row
					// does not keep the previous row's thumbnail.
					holder.thumbnail
							.setErrorImageResId(R.drawable.ic_default_100_100);
					holder.thumbnail.setImageBitmap(BitmapCache2.getInstance()
							.getBitmap(R.drawable.ic_default_100_100,
									getActivity()));
					// The local offline picture is decoded at 100x100 first. If that gives null,
					// the remote picture URL is loaded through Volley's image loader instead.
					String localPath = item.getPlayItem().getOfflinePicUrl();
					Bitmap bitmap = BitmapUtils.decodeFile(
							getActivity(), localPath, 100, 100);
					if (bitmap == null) {
						holder.thumbnail
								.setImageUrl(item.getPlayItem().getPicUrl(),
										BitmapCache.getInstance(
												getActivity())
												.getImageLoader());
					} else {
						holder.thumbnail.setImageBitmap(bitmap);
					}

				} catch (Throwable e) {
					// Any Throwable, an OutOfMemoryError from decoding included, is only logged,
					// and the rest of the row is still bound.
					LOG.error("getView OOM");
				}
				holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
				// The indicator shows only when the current play item is offline and its audio id,
				// as a string, equals this item's id. INVISIBLE keeps the row's spacing.
				PlayItem playItem = PlayItemManager.getInstance(getActivity()).getCurrentPlayItem();
				boolean isPlaying = false;
				if (playItem != null && playItem.isOffline()
						&& !StringUtils.isEmpty(item.getAudioId())) {
					if (item.getAudioId().equals(String.valueOf(playItem.getAudioId()))) {
						isPlaying = true;
					}
				}
				if (isPlaying) {
					holder.playingIndicator.setVisibility(View.VISIBLE);
				} else {
					holder.playingIndicator.setVisibility(View.INVISIBLE);
				}
				holder.titleView.setText(item.getPlayItem().getTitle());
				holder.subTitleView.setText(item.getPlayItem().getHost());
				holder.checkBox.setChecked(item.isChecked());
				// The tag carries the item, so the one shared checkClickListener knows which item
				// to flip.
				holder.checkBox.setTag(item);
				holder.checkBox.setOnClickListener(checkClickListener);
			}

		}

		private void bindNormalHolder(NormalViewHolder holder, int position) {
			DownloadItem item = programs.get(position);
			if (item != null) {
				holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
				PlayItem playItem = PlayItemManager.getInstance(getActivity()).getCurrentPlayItem();
				boolean isPlaying = false;
				if (playItem != null && playItem.isOffline()
						&& !StringUtils.isEmpty(item.getAudioId())) {
					if (item.getAudioId().equals(String.valueOf(playItem.getAudioId()))) {
						isPlaying = true;
					}
				}
				if (isPlaying) {
					holder.playingIndicator.setVisibility(View.VISIBLE);
				} else {
					holder.playingIndicator.setVisibility(View.INVISIBLE);
				}
				// The title is the formatted order number, then ":  ", then the program title. For
				// order number 3, the result is the audio_order_num text for 3 followed by ":  "
				// and the title.
				String orderNum = String.format(
						getActivity().getString(R.string.audio_order_num),
						item.getPlayItem().getOrderNum());
				String mainTitle = orderNum + ":  "
						+ item.getPlayItem().getTitle();
				holder.titleView.setText(mainTitle);
				holder.checkBox.setChecked(item.isChecked());
				holder.checkBox.setTag(item);
				holder.checkBox.setOnClickListener(checkClickListener);
			}
		}

		// Flips only the item flag and refreshes the buttons. The adapter is not notified because
		// the tapped checkbox already shows its new state.
		private OnClickListener checkClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadItem item = (DownloadItem) v.getTag();
				if (item != null) {
					item.setChecked(!item.isChecked());
					updateActionButtons();
				}
			}
		};

	};
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer adds one row past the data, so position programs.size() is ignored here.
			if (position >= programs.size()) {
				return;
			}
			DownloadItem item = programs.get(position);
			if (item != null) {
				if (editMode) {
					item.setChecked(!item.isChecked());
					// Posting a reload redraws the checkbox and, through the handler, refreshes
					// the delete count and the select-all label.
					messageHandler.sendEmptyMessage(0);
				} else {
					// The whole list and the tapped index are passed, so the player gets every
					// listed program and starts at this one.
					PlayerManager.getInstance(getActivity())
							.playDownloadItems(programs, position);
				}
			}
		}
	};

	/**
	 * Redraws the rows when the playing item changes, so the indicator moves to the new row.
	 */
	private PlayerManager.OnPlayingItemChangedListener playerListener = new PlayerManager.OnPlayingItemChangedListener() {

		@Override
		public void onPlayingItemChanged() {
			adapter.notifyDataSetChanged();
		}
	};


	/**
	 * A bundle without an album gets an empty DownloadAlbum, so later getAlbumId calls have an
	 * object to work on.
	 */
	private void readArguments() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			title = bundle.getString("title");
			downloadAlbum = bundle.getParcelable("download_album_item");
			if (downloadAlbum == null) {
				downloadAlbum = new DownloadAlbum();

			}
			albumMode = downloadAlbum.isAlbumTypeTwo();
		}
		initState();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments();

	}


	private void initState() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_downloaded_program, null);
		((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
		rootView.findViewById(R.id.img_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		playerImage = (ImageView) rootView.findViewById(R.id.img_player);
		// The host activity must implement LoadStateListener, or the cast throws.
		playerImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((LoadStateListener) getActivity()).onLoadStart();
			}
		});
		controlLayout = (View) rootView.findViewById(R.id.layout_control);

		selectText = (TextView) rootView.findViewById(R.id.tv_select);
		selectText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSelectAll();
			}
		});
		deleteText = (TextView) rootView.findViewById(R.id.tv_delete);
		deleteText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onDeleteClicked();
			}
		});

		manageText = (TextView) rootView.findViewById(R.id.img_manage);
		manageText.setText(R.string.offline_manage);
		manageText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an empty list, the manage button does nothing, so edit mode cannot be
				// entered.
				if (!programs.isEmpty()) {
					if (editMode) {
						setEditMode(false);
					} else {
						setEditMode(true);
						updateActionButtons();
					}
				}
			}
		});

		// The footer is visible only in edit mode; setEditMode switches it together with the
		// control bar.
		View footerView = inflater.inflate(R.layout.layout_offline_default_footer, null);
		footerLayout = (LinearLayout) footerView.findViewById(R.id.layout_default_footer);

		listView = (ListView) rootView.findViewById(R.id.list);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);

		// Edit mode is cleared before the first reload, so the controls start hidden.
		setEditMode(false);
		messageHandler.sendEmptyMessage(0);
		return rootView;
	}

	/**
	 * The delete label shows the checked count, and the button is disabled at zero.
	 */
	private void updateActionButtons() {
		if (!isDetached() && getActivity() != null
				&& !getActivity().isFinishing()) {
			int count = countChecked();
			deleteText.setText(String.format(getString(R.string.offline_delete_number), count));
			if (count <= 0) {
				deleteText.setEnabled(false);
			} else {
				deleteText.setEnabled(true);
			}
		}
		updateSelectAllText();
	}

	private int countChecked() {
		int count = 0;
		for (DownloadItem item : programs) {
			if (item != null && item.isChecked()) {
				count ++;
			}
		}
		return count;
	}

	private boolean isAllChecked() {
		int size = programs.size();
		// An empty list never counts as all checked, so the label stays on "select all".
		return size != 0 && size == countChecked();
	}

	/**
	 * If every item is checked, all are cleared; otherwise all are checked. For example, with 3
	 * items and 2 checked, all 3 become checked.
	 */
	private void toggleSelectAll() {
		boolean isAllChecked = isAllChecked();

		for (DownloadItem item : programs) {
			if (item != null) {
				item.setChecked(!isAllChecked);
			} else {
				return;
			}
		}
		updateActionButtons();
		messageHandler.sendEmptyMessage(0);
	}

	private void updateSelectAllText() {
		boolean isAllChecked = isAllChecked();
		if (isAllChecked) {
			selectText.setText(R.string.offline_select_all_cancel);
		} else {
			selectText.setText(R.string.offline_select_all);
		}
	}



	private void onDeleteClicked() {
		showDeleteConfirm();
	}

	private void showDeleteConfirm() {
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteCheckedItems();
			}
		});
		// The confirmation title includes the number of checked items at the moment the dialog
		// opens.
		String title = String.format(getString(R.string.offline_delete_items_confirm), countChecked());
		builder.setTitle(title);
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	/**
	 * Collects the audio ids of the checked items, deletes them in one call, leaves edit mode,
	 * then reloads the list.
	 */
	private void deleteCheckedItems() {
		List<String> audioIds = new ArrayList<String>();
		for (DownloadItem item : programs) {
			if (item != null && item.isChecked()) {
				audioIds.add(item.getAudioId());
			}
		}
		DownloadManager2.getInstance(getActivity()).deleteProgramTasks(audioIds);
		setEditMode(false);
		messageHandler.sendEmptyMessage(0);
	}

	private void confirmDeleteItem(final DownloadItem item) {
		// An item whose play item is invalid gets no dialog, so it cannot be deleted by
		// long-press.
		if (item.isPlayItemInvalid()) {
			return ;
		}
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				List<String> audioIds = new ArrayList<String>();
				audioIds.add(item.getAudioId());
				DownloadManager2.getInstance(getActivity()).deleteProgramTasks(audioIds);
				messageHandler.sendEmptyMessage(0);
			}
		});
		// A single-item delete keeps edit mode unchanged and reloads only after the task list is
		// changed.
		String title = String.format(getString(R.string.offline_delete_confirm), item.getPlayItem().getTitle());
		builder.setTitle(title);
		confirmDialog = builder.create();
		confirmDialog.show();
	}

	private void dismissDialog() {
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the fragment always leaves edit mode and rebuilds the list.
		setEditMode(false);
		messageHandler.sendEmptyMessage(0);
		PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(playerImage);
		// Registration and the removal in onPause use the same ready check, so listeners are added
		// and removed as a pair.
		if (DownloadManager2.getInstance(getActivity()).isReady()) {
			DownloadManager2.getInstance(getActivity()).addStatusListener(downloadListener);
			PlayerManager.getInstance(getActivity()).addPlayingItemListener(playerListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(playerImage);
		if (DownloadManager2.getInstance(getActivity()).isReady()) {
			DownloadManager2.getInstance(getActivity()).removeStatusListener(downloadListener);
			PlayerManager.getInstance(getActivity()).removePlayingItemListener(playerListener);
		}

	}

	@Override
	public void onDestroy() {
		// Closes any open confirmation before the fragment is torn down.
		dismissDialog();
		super.onDestroy();

	}

	/**
	 * In album mode, every finished item with a special category is kept whatever its album id.
	 * Otherwise only items whose album id matches are kept, and a null album id keeps none.
	 */
	private void loadItems() {
		programs.clear();
		String albumId = downloadAlbum.getAlbumId();
		List<DownloadItem> items = DownloadListManager.getInstance(getActivity()).getFinishedItems();
		for (DownloadItem item : items) {
			if (item != null) {
				if (albumMode && item.hasSpecialCategory()) {
					programs.add(item);
				} else if (albumId != null && albumId.equals(item.getAlbumId())) {
					programs.add(item);
				}
			}
		}
		Collections.sort(programs);
	}

	private void refreshList() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Must run after onCreateView, because it switches controlLayout, manageText and footerLayout,
	 * which are set there.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		adapter.notifyDataSetChanged();
		if (editMode) {
			controlLayout.setVisibility(View.VISIBLE);
			manageText.setText(R.string.offline_manage_cancel);

			footerLayout.setVisibility(View.VISIBLE);
		} else {
			controlLayout.setVisibility(View.GONE);
			manageText.setText(R.string.offline_manage);

			footerLayout.setVisibility(View.GONE);
		}
	}

}
