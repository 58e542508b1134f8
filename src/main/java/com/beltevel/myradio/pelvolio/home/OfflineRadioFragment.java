/*
 * Shows downloaded albums in a pinned-section list beneath a header that counts programs still
 * downloading, and lets the user open, play, play all or delete them. Download events reach a task
 * status listener that only posts message codes to a Handler. The Handler rebuilds displayItems
 * from DownloadListManager, notifies the adapter and updates the header. displayItems holds one
 * pinned summary row first, then one row per album with preloaded programs, and the adapter, click
 * listeners and play-all all read from it. The listener is registered in onResume and removed in
 * onPause, each only while DownloadManager2 reports ready.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.hb.views.PinnedSectionListView;
import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.dao.model.PlayerRadioListItem;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager2;
import com.beltevel.myradio.pelvolio.download.DownloadManagerApi;
import com.beltevel.myradio.pelvolio.download.model.DownloadAlbum;
import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.download.model.DownloadStatus;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.util.BitmapCache;
import com.beltevel.myradio.pelvolio.util.BitmapCache2;
import com.beltevel.myradio.pelvolio.util.BitmapUtils;
import com.beltevel.myradio.pelvolio.util.FragmentNavigator;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;
import com.beltevel.myradio.pelvolio.widget.FlyAnimationHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// 离线下载界面
public class OfflineRadioFragment extends BackHandlerFragment {
	// 数据列表的项（分为分组和专辑两种项）
	class DownloadItem {
		/**
		 * 0 for an album row, 1 for the pinned summary row; it is handed to the ListView recycler,
		 * so it must stay below getViewTypeCount, which is 2.
		 */
		int viewType;

		/**
		 * Null on the summary row; album rows always carry one, as reloadItems builds them.
		 */
		DownloadAlbum album;

		// 已下载专辑占用的存储空间大小
		long downloadedSize;
	}

	/**
	 * Renders displayItems directly, so the list shows whatever reloadItems last built; getItem
	 * returns null, and the click listeners index displayItems themselves.
	 */
	class OfflineAdapter extends BaseAdapter implements
			com.hb.views.PinnedSectionListView.PinnedSectionListAdapter {
		// 分组
		class LabelHolder {
			TextView countText;
			// 已下载节目数目
			TextView spaceText;
			// 占用空间信息
			ImageView playAllButton;
			// 全部播放
		}

		class AlbumHolder {
			NetworkImageView coverImage;
			// 专辑封面
			ImageView playButton;
			// 播放按钮
			TextView titleText;
			// 专辑标题
			TextView infoText;
			// 下载完成的节目数目和占用空间信息
		}

		private LayoutInflater inflater;

		public OfflineAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// 后面 的LabelHolder是否为【可置顶的】item分组行
			return viewType == 1;
			// 是定义在PinnedSectionListView中的一个接口。
			// 对于带有分组的ListView，该接口将决定那种ItemViewHolder将是【可以置顶的】；
			// 那些将是【可以滚动】显示的，/分组标题
			// viewType等于1的就是【被置顶】的分组控件行，其他的类型可以滚动走（被隐藏）

		}

		/**
		 * item的类型数目
		 * 这里只有两类，AlbumHolder 和 LabelHolder
		 * */
		@Override
		public int getViewTypeCount() {
			// 在LabelHolder 和AlbumHolder之间互相切换的
			return 2;
		}

		/**
		 * Recycling relies on this: ListView only passes back a convertView of the same view type,
		 * so the tag cast in getView matches the holder type.
		 */
		@Override
		public int getItemViewType(int position) {
			return displayItems.get(position).viewType;
		}

		@Override
		public int getCount() {
			return displayItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getItemViewType(position) == 0) {
				// 专辑
				AlbumHolder albumHolder = null;
				if (convertView == null) {
					// 专辑对象持有器
					albumHolder = new AlbumHolder();
					convertView = inflater.inflate(
							R.layout.item_offline_radio, parent, false);

					albumHolder.coverImage = (NetworkImageView) convertView
							.findViewById(R.id.img_radio);
					albumHolder.playButton = (ImageView) convertView
							.findViewById(R.id.img_play);
					albumHolder.titleText = (TextView) convertView
							.findViewById(R.id.tv_radio_title);
					albumHolder.infoText = (TextView) convertView
							.findViewById(R.id.tv_radio_download_info);
					convertView.setTag(albumHolder);
				} else {
					albumHolder = (AlbumHolder) convertView.getTag();
				}
				// 绑定专辑
				bindAlbum(albumHolder, position);
			} else if (getItemViewType(position) == 1) {
				// 分组
				LabelHolder labelHolder = null;
				if (convertView == null) {
					// 分组标题控件
					labelHolder = new LabelHolder();
					convertView = inflater.inflate(
							R.layout.layout_offline_lable, parent, false);

					// 已下载节目数目
					labelHolder.countText = (TextView) convertView
							.findViewById(R.id.tv_offline_num);

					// 空间占有信息
					labelHolder.spaceText = (TextView) convertView
							.findViewById(R.id.tv_storage_info);

					// 全部播放按钮
					labelHolder.playAllButton = (ImageView) convertView
							.findViewById(R.id.img_play_all);

					convertView.setTag(labelHolder);
				} else {
					labelHolder = (LabelHolder) convertView.getTag();
				}
				// 绑定分组/标题
				bindLabel(labelHolder, position);
			}

			return convertView;
		}

		/**
		 * Count and space figures are recomputed from DownloadListManager and the SD card on every
		 * bind rather than cached, so each rebind of the row reads them again.
		 */
		private void bindLabel(LabelHolder holder, int position) {
			// 分组标题（下载好的节目数目）
			int count = DownloadListManager.getInstance(getActivity())
					.getFinishedCount();
			// formaat方法把内容格式化
			String downloadedCountText = String.format(
					getString(R.string.offline_downloaded_count), count);
			holder.countText.setText(downloadedCountText);
			// 已用空间信息
			String used = getUsedSpaceText();
			// 可用空间信息
			String available = formatSize(SdCardUtil.getSdcardAvailableSize());
			String spaceUsage = String.format(
					getString(R.string.offline_available_space), used,
					available);
			holder.spaceText.setText(spaceUsage);
			// 设置全部播放的按钮（点击事件）
			holder.playAllButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					playAll();
				}
			});
			// 根据显示列表的项目，是否可以对【全部播放播放器】按钮设置可用/不可用
			if (hasMultipleItems()) {
				// More than one entry means at least one album row follows the summary row; with
				// only the summary row there is nothing to play.
				holder.playAllButton.setEnabled(true);
			} else {
				holder.playAllButton.setEnabled(false);
			}
		}

		/**
		 * Returns early for a stale position or for the summary row, whose album is null.
		 */
		private void bindAlbum(AlbumHolder holder, int position) {
			if (holder == null || position >= displayItems.size()) {
				return;
			}
			DownloadItem data = displayItems.get(position);
			DownloadAlbum album = data.album;
			if (album == null) {
				return;
			}

			// Type-two albums get a fixed cover and title; every other album loads its own cover.
			if (album.isAlbumTypeTwo()) {
				// 音乐
				// 设置专辑图片（资源图片）
				holder.coverImage
						.setImageResource(R.drawable.bg_music_cover_160_160);
				// 设置标题
				holder.titleText.setText(R.string.offline_my_music);
				// 格式化文本
				String offlineInfoText = String
						.format(getString(R.string.offline_music_album_count_and_space),
								album.getHasPreloadedCount(),
								formatSize(data.downloadedSize));
				holder.infoText.setText(offlineInfoText);

			} else {
				// 广播
				try {
					// 设置专辑封面
					holder.coverImage
							.setImageBitmap(BitmapCache2
									.getInstance()
									.getBitmap(
											R.drawable.radio_detail_header_img_default,
											getActivity()));

					// The default bitmap set just above keeps a recycled row from showing the
					// previous album's cover; the error image covers a failed network load.
					holder.coverImage
							.setErrorImageResId(R.drawable.radio_detail_header_img_default);

					String localPath = album.getLocalImagePath();
					// 读取离线时的本地存储图片
					Bitmap bp = BitmapUtils.decodeFile(getActivity(), localPath, 250,
							250);
					// The local file is decoded at 250x250 first; only when that returns null is
					// the network URL loaded through the shared ImageLoader.
					if (bp == null) {
						// 本地读取失败,对网络图片加载
						holder.coverImage.setImageUrl(album.getImageUrl(), BitmapCache
								.getInstance(getActivity()).getImageLoader());
					} else {
						holder.coverImage.setImageBitmap(bp);
					}
				} catch (Throwable arg21) {
					// Any Throwable, including an OutOfMemoryError while decoding, is logged and
					// the row keeps whatever image was last set; title and info are still bound
					// below.
					logger.error("getView OOM");
				}

				holder.titleText.setText(album.getAlbumName());
				String offlineInfoText = String
						.format(getString(R.string.offline_normal_album_count_and_space),
								album.getHasPreloadedCount(),
								formatSize(data.downloadedSize));
				holder.infoText.setText(offlineInfoText);
			}

			// The album travels on the button's tag rather than through a captured position, so
			// the listener reads whichever album the recycled view was last bound to.
			holder.playButton.setTag(album);
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DownloadAlbum album = (DownloadAlbum) arg0.getTag();
					playAlbum(album);
					// The album is handed to the player first, then the button animates toward
					// playerImage.
					popupMenu.flyToTarget(arg0, playerImage);
				}
			});
		}
	}

	public static final String TAG = OfflineRadioFragment.class.getSimpleName();

	private static final Logger logger = LoggerFactory.getLogger(OfflineRadioFragment.class);

	private ImageView playerImage;
	private PinnedSectionListView offlineListView;
	private OfflineAdapter adapter;

	private View headerView;

	// 头部布局，正在下载的节目布局结构
	private LinearLayout downloadingLayout;
	// 正在下载的节目数目文本
	private TextView downloadingCountText;

	// 确认对话框
	private AlertDialog confirmDialog;

	// 显示列表
	private List<DownloadItem> displayItems = new ArrayList<DownloadItem>();

	// 已下载专辑
	private List<DownloadAlbum> downloadedAlbums = new LinkedList<DownloadAlbum>();

	/**
	 * Created in onCreate; album play buttons use it to animate toward playerImage.
	 */
	private FlyAnimationHelper popupMenu;

	// 列表项点击事件
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		// 列表项点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the header view added in onCreateView, so list positions are one ahead
			// of displayItems indexes.
			if (position == 0) {
				// 正在下载的节目
				// 跳转到DownloadingProgramFragment
				// 如果存在这个界面就不要跳转
				if (!FragmentNavigator.hasFragment(getActivity(),
						DownloadingProgramFragment.TAG)) {
					FragmentNavigator.replaceFragment(getActivity(),
							DownloadingProgramFragment.TAG, null);
				}
			} else {
				// 专辑
				position = position - 1;
				// Example: list position 3 maps to displayItems[2]; list position 1 maps to the
				// summary row, whose album is null, so nothing opens.
				if (position < 0 || position >= displayItems.size()) {
					return;
				}

				// 如果存在这个界面就不要跳转
				if (FragmentNavigator.hasFragment(getActivity(),
						DownloadedProgramFragment.TAG)) {
					return;
				}

				DownloadAlbum album = displayItems.get(position).album;
				if (album != null) {
					String title;
					// Type 2 is titled with the fixed music string, as in bindAlbum.
					if (album.getAlbumType() == 2) {
						title = getString(R.string.offline_my_music);
					} else {
						title = album.getAlbumName();
					}

					// The receiving fragment gets the title and the album as a Parcelable under
					// these keys.
					Bundle arguments = new Bundle();
					arguments.putString("title", title);
					arguments.putParcelable(
							"download_album_item",
							album);

					FragmentNavigator.replaceFragment(getActivity(),
							DownloadedProgramFragment.TAG, arguments);
				}
			}
		}
	};

	// 长按事件
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		// Returning true for every position, the header included, consumes the long press so the
		// item click listener does not also fire.
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			if (position != 0) {
				// 专辑
				position = position - 1;
				if (position < 0 || position >= displayItems.size()) {
					return true;
				}
				// 当前项
				DownloadAlbum album = displayItems.get(position).album;
				if (album != null) {
					// 弹出确认对话框
					confirmDelete(album);
				}
			}
			return true;
		}
	};

	// 下载消息处理(用于下载信息接收)
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			logger.info("handler, receive msg code : {}", msg.what);
			// Every code is dropped while DownloadManager2 is not ready, so the refresh posted
			// from onResume does nothing until it is.
			if (!DownloadManager2.getInstance(getActivity()).isReady()) {
				return;
			}
			// 更新界面
			switch (msg.what) {
			// The rebuild must come before notifyDataSetChanged, or the adapter would report
			// against stale data.
			case 0:
				// 当下载队列发生变化之后，刷新界面：更新列表内容、刷新显示列表
				reloadItems();
				refreshAdapter();
				updateDownloadingInfo();
				break;
			// Finished and failed tasks are routed back into code 0 so all events share one
			// refresh path.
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

	// 当任务队列发生变化时的Listener，所以用于下载中信息同步
	private DownloadManagerApi.TaskStatusListener downloadListener = new DownloadManagerApi.TaskStatusListener() {
		// These callbacks only post codes; all list and header work happens in handleMessage on
		// the Handler's looper thread.
		@Override
		public void onQueueChanged() {
			messageHandler.sendEmptyMessage(0);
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
		public void onTaskStarted(String audioId) {
			messageHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		popupMenu = new FlyAnimationHelper(getActivity());
	}

	// 创建界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container is not used for layout params.
		View view = inflater.inflate(R.layout.fragment_offline, null);

		// 播放器按钮
		playerImage = (ImageView) view.findViewById(R.id.img_player);
		// The host activity must implement LoadStateListener, or this cast throws
		// ClassCastException on click.
		playerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((LoadStateListener) getActivity()).onLoadStart();
			}
		});
		// 列表
		offlineListView = (PinnedSectionListView) view
				.findViewById(R.id.offline_radio_listview);
		// 头布局
		headerView = inflater.inflate(R.layout.layout_being_offline_info, null);
		// 正在下载的节目布局结构的信息（头布局）
		downloadingLayout = (LinearLayout) headerView
				.findViewById(R.id.layout_offline_downloading);
		// 正在下载的节目数目文本
		downloadingCountText = (TextView) headerView
				.findViewById(R.id.tv_offline_downloading_count);

		// The header is added before setAdapter, which older Android versions require, and it
		// shifts every adapter position by one in the click listeners.
		offlineListView.addHeaderView(headerView);
		offlineListView.setShadowVisible(false);// shadowVisible该属性指示是否绘制子视图阴影当上下滚动
		adapter = new OfflineAdapter(getActivity());
		offlineListView.setAdapter(adapter);
		// displayItems is still empty here; rows appear once onResume's code 0 message is handled.
		adapter.notifyDataSetChanged();// 刷新数据列表
		// 设置项的监听
		offlineListView.setOnItemClickListener(itemClickListener);
		// 项的长按点击监听
		offlineListView.setOnItemLongClickListener(itemLongClickListener);

		return view;
	}

	@Override
	public void onResume() {
		// The refresh message and the listener registration both depend on the manager being
		// ready; if it is not, neither the refresh nor later events update this screen until the
		// next resume.
		super.onResume();

		// 显示的时候刷新界面
		// (通过消息驱动刷新)
		// 消息：0 下载队列发生改变，1：当下载完成时，2：任务下载错误
		messageHandler.sendEmptyMessage(0);
		// 添加播放图标的按钮动画
		PlayerButtonAnimator.getInstance(getActivity()).addPlayerButton(
				playerImage);
		// 只有在services准备好的情况下才会开启下载监听，否则没有意义
		if (DownloadManager2.getInstance(getActivity()).isReady()) {
			DownloadManager2.getInstance(getActivity()).addStatusListener(
					downloadListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// 移除播放图标的按钮动画
		PlayerButtonAnimator.getInstance(getActivity()).removePlayerButton(
				playerImage);
		// 只有在services准备好的情况下才会关闭下载监听
		if (DownloadManager2.getInstance(getActivity()).isReady()) {
			DownloadManager2.getInstance(getActivity()).removeStatusListener(
					downloadListener);
		}
	}

	private void playAlbum(DownloadAlbum album) {
		// 封装数据
		if (album != null) {
			List<com.beltevel.myradio.pelvolio.download.model.DownloadItem> items = null;
			// The music album plays every download item; any other album plays only its own items,
			// starting at index 0.
			if (album.isAlbumTypeTwo()) {
				// 音乐
				items = DownloadListManager.getInstance(getActivity())
						.getAllDownloadItems();
			} else {
				// 广播
				String albumId = album.getAlbumId();
				items = DownloadListManager.getInstance(getActivity())
						.getAlbumItems(albumId);
			}
			// 播放
			PlayerManager.getInstance(getActivity()).playDownloadItems(items, 0);
		}

	}

	/**
	 * Collects albums in display order, skipping the summary row, converts them to playlist
	 * entries and clears the current playlist before playing.
	 */
	private void playAll() {
		// 所有专辑
		List<DownloadAlbum> albums = new LinkedList<DownloadAlbum>();
		for (DownloadItem item : displayItems) {
			if (item != null && item.album != null) {
				albums.add(item.album);
			}
		}

		List<PlayerRadioListItem> items = new ArrayList<PlayerRadioListItem>();
		RadioPlaylistManager.convertDownloadedAlbums(albums, items);
		PlayerManager.getInstance(getActivity()).clearPlaylist();
		PlayerManager.getInstance(getActivity()).playRadioList(items);
	}

	private boolean hasMultipleItems() {
		return displayItems != null && displayItems.size() > 1;
	}

	@Override
	public boolean handleBackPressed() {
		// Returning false leaves the back press to the default handling.
		return false;
	}

	/**
	 * Sums the sizes of finished items across all albums, unlike the per-album sums in
	 * reloadItems; an empty list gives 0.0M.
	 */
	private String getUsedSpaceText() {
		long used = 0;
		List<com.beltevel.myradio.pelvolio.download.model.DownloadItem> items = DownloadListManager.getInstance(
				getActivity()).getFinishedItems();
		if (!ListUtils.isEmpty(items)) {
			for (com.beltevel.myradio.pelvolio.download.model.DownloadItem i : items) {
				// 256：下载完成
				if (i != null && i.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
					used += i.getTotalSize();
				}
			}
		}

		return formatSize(used);
	}

	/**
	 * Sizes over 1 GiB are shown in G with one decimal, all others in M. Example: 1,610,612,736
	 * bytes gives 1.5G, 524,288 gives 0.5M, and exactly 1,073,741,824 is not greater than G, so it
	 * gives 1024.0M.
	 */
	private String formatSize(long totalSize) {
		// 格式化功能
		DecimalFormat format = new DecimalFormat("#0.0");
		// The int product 1,073,741,824 still fits in int before widening to float.
		final float G = 1024 * 1024 * 1024;
		final float M = 1024 * 1024;
		String ret = null;
		if (totalSize > G) {
			ret = format.format(totalSize / G) + "G";
		} else {
			ret = format.format(totalSize / M) + "M";
		}
		return ret;
	}

	private void updateDownloadingInfo() {
		int size = DownloadListManager.getInstance(getActivity())
				.getItemCount();
		// The header row collapses when the download queue is empty.
		if (size > 0) {
			downloadingLayout.setVisibility(View.VISIBLE);
			String text = String.format(
					getString(R.string.offline_downloading_count),
					DownloadListManager.getInstance(getActivity())
							.getItemCount());
			downloadingCountText.setText(text);
		} else {
			downloadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Any earlier dialog is dismissed first so only one confirmation is showing and confirmDialog
	 * refers to it.
	 */
	private void confirmDelete(final DownloadAlbum album) {// 确认对话框
		dismissDialog();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.confirm_delete,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						List<com.beltevel.myradio.pelvolio.download.model.DownloadItem> programItems = new LinkedList<com.beltevel.myradio.pelvolio.download.model.DownloadItem>();
						if (album.isAlbumTypeTwo()) {
							// 音乐(type==2)，获取当前所有下载节目
							programItems = DownloadListManager.getInstance(
									getActivity()).getAllDownloadItems();
						} else {
							// （type!=2）这个分类分组的节目列表
							programItems = DownloadListManager.getInstance(
									getActivity()).getAlbumItems(
									album.getAlbumId());
						}
						// 需要删除的节目的id
						List<String> audioIds = new ArrayList<String>();

						// A null entry returns from the handler before any task is deleted.
						for (com.beltevel.myradio.pelvolio.download.model.DownloadItem program : programItems) {
							if (program == null) {
								return;
							} else {
								// 音频
								String audioId = program.getAudioId();
								audioIds.add(audioId);
							}
						}

						// With no ids collected, no delete request is made.
						if (!ListUtils.isEmpty(audioIds)) {
							// 删除
							DownloadManager2.getInstance(getActivity())
									.deleteProgramTasks(audioIds);
							dialogInterface.dismiss();

							StringBuilder cIds = new StringBuilder();
							StringBuilder aIds = new StringBuilder();
							boolean foreach = true;
							for (com.beltevel.myradio.pelvolio.download.model.DownloadItem program : programItems) {
								cIds.append((foreach ? "" : ",")
										+ (program.getPlayItem() == null ? "" : program.getPlayItem().getAlbumId()));
								aIds.append((foreach ? "" : ",")
										+ program.getAudioId());
								foreach = false;
							}
						}
					}

				});

		builder.setTitle(String.format(
				getString(R.string.offline_delete_confirm), album.getAlbumName()));

		confirmDialog = builder.create();
		confirmDialog.show();
	}

	private void dismissDialog() {// 取消对话框的显示
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		// Dismissing before destruction keeps the dialog's window from outliving the activity.
		dismissDialog();
		super.onDestroy();
	}

	/**
	 * Rebuilds displayItems from scratch: the summary row first, then one album row per album with
	 * at least one preloaded program, in the order getAlbums returns them.
	 */
	private void reloadItems() {
		// 去除其余专辑
		downloadedAlbums.clear();
		// 获取本地专辑
		downloadedAlbums.addAll(DownloadListManager.getInstance(getActivity())
				.getAlbums());
		// 显示列表
		displayItems.clear();

		// 分组标题项
		DownloadItem pinnedItem = new DownloadItem();
		pinnedItem.viewType = 1;
		displayItems.add(pinnedItem);
		List<com.beltevel.myradio.pelvolio.download.model.DownloadItem> totalItems = DownloadListManager
				.getInstance(getActivity()).getFinishedItems();
		// 将专辑类型分配给结构体
		for (DownloadAlbum album : downloadedAlbums) {
			// Albums with no preloaded programs get no row, so they cannot be opened, played or
			// deleted from this list.
			if (album != null && album.getHasPreloadedCount() > 0) {
				// 已使用空间大小
				long used = 0;
				if (album.isAlbumTypeTwo()) {
					// 音乐
					for (com.beltevel.myradio.pelvolio.download.model.DownloadItem item : totalItems) {
						// The music album's size counts every finished item with
						// hasSpecialCategory, whatever its album.
						if (item != null && item.hasSpecialCategory()) {
							used += item.getTotalSize();
						}
					}
				} else {
					// 广播节目
					for (com.beltevel.myradio.pelvolio.download.model.DownloadItem item : totalItems) {
						// Other albums count finished items whose play item carries this album id;
						// items without a play item are skipped.
						if (item != null && item.getPlayItem() != null && item.getPlayItem().getAlbumId().equals(album.getAlbumId())) {
							used += item.getTotalSize();
						}
					}
				}
				// 显示列表，显示项
				DownloadItem data = new DownloadItem();
				data.viewType = 0;
				data.album = album;
				data.downloadedSize = used;
				displayItems.add(data);
			}
		}
	}

	// 刷新列表显示
	private void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}
}
