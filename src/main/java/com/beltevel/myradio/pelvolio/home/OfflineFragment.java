/*
 * Lists program downloads in a ListView, lets the user pause, resume, play and delete them, and
 * shows the space they use. Download-manager callbacks never change views themselves: they post
 * messages to mHandler, whose MSG_REFRESH_UI branch reloads mDownloadItems and
 * mDownloadingProgramMap from DownloadListManager and then redraws the list, the delete counter,
 * the empty-state layout and the storage text. Progress callbacks update the item held in
 * mDownloadingProgramMap and post a message only when the whole percent rises; that message
 * rewrites just the status TextView of the running row. Edit mode, toggled by the manage button,
 * swaps each row's action area for a checkbox and shows a select-all/delete bar. Listeners are
 * registered in onResume and removed in onPause, and the handler reads views that only
 * onCreateView assigns.
 */
package com.beltevel.myradio.pelvolio.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevel.myradio.auto.R;
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.DownloadManager;
import com.beltevel.myradio.pelvolio.download.IDownloadManager;
import com.beltevel.myradio.pelvolio.download.model.DownloadException;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.download.model.DownloadItemMap;
import com.beltevel.myradio.pelvolio.download.model.DownloadStatus;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayerManager;
import com.beltevel.myradio.pelvolio.statistics.StatisticsManager;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.SdCardUtil;
import com.beltevel.myradio.pelvolio.util.ToastUtil;
import com.beltevel.myradio.pelvolio.widget.PlayingAnimationView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>FragmentClass:OfflineFragment</p>
 * <li>下载界面</li>
 */
public class OfflineFragment extends AbsHomeActivityFragment {
    private static final Logger logger = LoggerFactory.getLogger(OfflineFragment.class);

    public static final String TAG = OfflineFragment.class.getSimpleName();

    /**
     * Message that reloads the download list and redraws every dependent view; the other message
     * codes end up posting this one, except progress updates.
     */
    private static final int MSG_REFRESH_UI = 0;


    private ImageView mPlayeImg;


    private View mControlLayout;

    /**
     * Rows shown by mListAdapter, in the order DownloadListManager returns them; refreshData
     * clears and refills this same instance, so the adapter and the checked-state helpers always
     * read the current contents.
     */
    private List<DownloadItem> mDownloadItems;


    /**
     * Inflated once in onCreateView and returned again on later calls, so every view field below
     * is set only on the first call.
     */
    private View mView;
    // view
    private ListView mListView;
    // view
    private TextView mSelectAllButton;
    // view
    private TextView mDeleteButton;
    // view
    private TextView mManageButton;
    // view
    private View mNoOfflineLayout;
    // view
    private TextView mAvailableSpaceTextView;
    // view
    private TextView mDownloadingStatus;

    /**
     * When true, rows show checkboxes instead of action buttons, row taps toggle selection, long
     * presses are ignored and the back key leaves this mode.
     */
    private boolean mEditMode = false;


    /**
     * Holds the last delete confirmation so dismissShowingDialog can close it before a new one
     * opens and in onDestroy.
     */
    private AlertDialog mPromptDialog;

    /**
     * Bundle keys for MSG_UPDATE_PROGRESS, written by mProgressUpdateListener and read back in
     * handleMessage.
     */
    private static final String KEY_AUDIO_ID = "audioId";
    private static final String KEY_DOWNLOADED_SIZE = "downloadedSize";
    private static final String KEY_TOTAL_SIZE = "totalSize";

    private static final int MSG_DOWNLOAD_FINISH = 1;
    private static final int MSG_DOWNLOAD_ERROR = 2;
    private static final int MSG_UPDATE_PROGRESS = 3;

    /**
     * Last whole percent posted for the running download; -1 means nothing posted yet, so the next
     * progress call always sends. Start, finish and error reset it, because it is shared by all
     * downloads rather than kept per item.
     */
    private int mCurrrentProgress = -1;

    /**
     * Looks up the DownloadItem for an audioId when progress arrives; refreshData rebuilds it from
     * mDownloadItems on every refresh.
     */
    private DownloadItemMap mDownloadingProgramMap = null;

    public OfflineFragment() {
        mDownloadingProgramMap = new DownloadItemMap();
        mDownloadItems = new LinkedList<DownloadItem>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * A Handler created without a Looper binds to the thread that built the fragment, so callbacks
     * that post here have their view updates run on that thread. Every message is dropped while
     * the download system reports it is unavailable.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.info("handler, receive msg code : {}", msg.what);
            if (DownloadManager.getInstance(getActivity()).isDownloadAvailable()) {
                switch (msg.what) {
                    case MSG_REFRESH_UI:
                        // 刷新数据
                        refreshData();
                        notifyDataSetChanged();
                        updateCheckedCountView();
                        updateNoOfflineDefaultLayout();
                        updateStorageUsageStatus();
                        break;
                    case MSG_DOWNLOAD_FINISH: {
                        // Finish and error do nothing of their own here; they re-post a full
                        // refresh so the row's new status and the used-space total are reloaded.
                        sendEmptyMessage(MSG_REFRESH_UI);
                        break;
                    }
                    case MSG_DOWNLOAD_ERROR: {
                        sendEmptyMessage(MSG_REFRESH_UI);
                        break;
                    }
                    case MSG_UPDATE_PROGRESS: {
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            String playUrl = bundle.getString(KEY_AUDIO_ID);
                            long downloadedSize = bundle.getLong(KEY_DOWNLOADED_SIZE);
                            long totalSize = bundle.getLong(KEY_TOTAL_SIZE);
                            // Rewrites only the running row's percentage rather than the whole
                            // list, so frequent progress messages avoid a full adapter refresh.
                            updateDownloadingStatus(playUrl, downloadedSize, totalSize);
                        }
                        break;
                    }
                }
            }
        }
    };

    private void refreshData() {
        mDownloadItems.clear();

        // The manager's list is copied into this fragment's own list, so later adds and clears
        // here leave the manager's data untouched.
        mDownloadItems.addAll(DownloadListManager.getInstance(getActivity()).getDownloadingPrograms());
        // 根据audioId 获取下载信息
        mDownloadingProgramMap.clear();
        mDownloadingProgramMap.putDownloadItems(mDownloadItems);
    }

    /**
     * Download-manager callbacks. Each one only resets the progress throttle where needed and
     * posts a message, leaving all view work to mHandler.
     */
    private IDownloadManager.UserInterfaceRefreshListener mUserInterfaceRefreshListener
            = new IDownloadManager.UserInterfaceRefreshListener() {

        @Override
        public void onFinish(String audioId) {
            mCurrrentProgress = -1;
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_FINISH);
        }

        @Override
        public void onError(String audioId, DownloadException msg) {
            mCurrrentProgress = -1;
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
        }

        @Override
        public void onDelete() {
            mHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }

        @Override
        public void onStart(String audioId) {
            mCurrrentProgress = -1;
            // A newly started download gets a full refresh so getView can find its running row and
            // store it in mDownloadingStatus.
            mHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }
    };

    private IDownloadManager.ProgressUpdateListener
            mProgressUpdateListener = new IDownloadManager.ProgressUpdateListener() {
        @Override
        public void updateProgress(String audioId, long downloadedSize) {
            // Progress counts only for an item known to the map and for the row whose status tag
            // holds the same audioId; other ids are ignored without a message.
            if (mDownloadingProgramMap.containsKey(audioId)
                    && mDownloadingStatus != null
                    && audioId.equals(mDownloadingStatus.getTag())) {

                DownloadItem downloadItem = mDownloadingProgramMap.get(audioId);
                // 更新当前下载大小
                downloadItem.setDownloadedSize(downloadedSize);


                // Throttle example: with mCurrrentProgress at 41, calls that also give 41 return
                // early, and the first call that gives 42 stores 42 and posts one message. So a
                // download posts about one message per percent, 101 at most from 0 to 100.
                int percent = calculateDownloadPercent(downloadItem.getDownloadedSize(), downloadItem.getTotalSize());
                if (percent <= mCurrrentProgress) {
                    logger.debug("not update Progress, history percent: {}", percent);
                    return;
                } else {
                    mCurrrentProgress = percent;

                    Message msg = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                    Bundle bundle = new Bundle();
                    // Values are read back from the item after setDownloadedSize, so the message
                    // carries the size just stored.
                    bundle.putString(KEY_AUDIO_ID, downloadItem.getAudioId());
                    bundle.putLong(KEY_DOWNLOADED_SIZE, downloadItem.getDownloadedSize());
                    bundle.putLong(KEY_TOTAL_SIZE, downloadItem.getTotalSize());
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            }
        }
    };


    // 下载列表适配器
    private BaseAdapter mListAdapter = new BaseAdapter() {


        @Override
        public int getCount() {
            return mDownloadItems.size();
        }

        @Override
        public Object getItem(int i) {
            return mDownloadItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, so ids are not stable across refreshes that reorder
            // or remove items.
            return i;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            logger.info("getView, pos = {}", pos);
            Holder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_offline_program, null);
                // 初始化
                holder = new Holder();
                holder.mainTitle = (TextView) convertView.findViewById(R.id.tv_title);
                holder.subTitle = (TextView) convertView.findViewById(R.id.tv_sub_title);
                holder.actionLayout = (RelativeLayout) convertView.findViewById(R.id.layout_action);
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);
                // Saves the layout's default status colors before any change, so a recycled row
                // that was greyed for a finished item can get its normal colors back.
                holder.statusColors = holder.status.getTextColors();
                holder.actionButton = (ImageView) convertView.findViewById(R.id.img_action);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            DownloadItem item = mDownloadItems.get(pos);
            if (item != null) {// 第 x 期
                String whichPeriod = String.format(
                        getActivity().getString(R.string.order_num), item.getPlayItemEntry().getOrderNum());

                holder.mainTitle.setText(whichPeriod +
                        item.getPlayItemEntry().getTitle());

                String albumName = item.getPlayItemEntry().getAlbumName();
                holder.subTitle.setText(getActivity().getString(R.string.from) + albumName);
                long downloadedSize = item.getDownloadedSize();
                long totalSize = item.getTotalSize();
                // The audioId tag lets progress updates check that a recycled status view still
                // belongs to the item being downloaded.
                holder.status.setTag(item.getAudioId());
                // 256: 下载完成
                if (item.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
                    // Finished items show the total size as downloaded, which with a non-zero
                    // total always yields 100%.
                    holder.status.setEnabled(false);
                    updateDownloadedSize(holder.status, totalSize, totalSize);
                    holder.status.setTextColor(getResources().getColor(R.color.text_grey));
                } else {
                    holder.status.setEnabled(true);
                    holder.status.setTextColor(holder.statusColors);
                    updateDownloadedSize(holder.status, downloadedSize, totalSize);
                }

                // 2: 正在下载
                if (item.getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
                    // Remembers the last bound running row as the target for progress text; if the
                    // running row is never bound, mDownloadingStatus keeps its previous view and
                    // only the tag check stops wrong updates.
                    mDownloadingStatus = holder.status;
                }
                // 设置 action button
                holder.actionButton.setTag(item);
                // The item rides on the button's tag so the shared click listener knows which
                // download was tapped.
                holder.actionButton.setOnClickListener(mDownloadActionListener);
                updateActionButton(holder.actionButton, item.getDownloadStatus());

                // checkbox
                holder.checkBox.setChecked(item.isChecked());
                holder.checkBox.setTag(item);
                holder.checkBox.setOnClickListener(mCheckBoxClickListener);
                if (mEditMode) { // 编辑模式
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.actionLayout.setVisibility(View.GONE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.actionLayout.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }

        class Holder {
            TextView mainTitle;
            TextView subTitle;
            TextView status;
            ColorStateList statusColors;
            ImageView actionButton;
            CheckBox checkBox;
            RelativeLayout actionLayout;
        }

        // Picks the icon from the numeric status: 256 the listen icon, 2 paused, 1 waiting, 3 and
        // any other value the downloading icon.
        private void updateActionButton(ImageView actionButton, int status) {
            switch (status) {
                case 256:
                    actionButton.setImageResource(R.drawable.btn_my_radio_item_listen);
                    break;
                case 2:
                    actionButton.setImageResource(R.drawable.btn_paused);
                    break;
                case 1:
                    actionButton.setImageResource(R.drawable.btn_waiting);
                    break;
                case 3:
                    actionButton.setImageResource(R.drawable.btn_downloading);
                    break;
                default:
                    actionButton.setImageResource(R.drawable.btn_downloading);
                    break;
            }
        }

        private View.OnClickListener mDownloadActionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is attached only to action buttons, so only the img_action case is
                // handled.
                switch (view.getId()) {
                    case R.id.img_action: {
                        DownloadItem item = (DownloadItem) view.getTag();
                        int nextStatus;

                        // Status 1 or 2 becomes 3 and shows the paused toast, status 3 becomes 1
                        // and shows the started toast, and other values become 1 without a toast;
                        // switchTaskStatus turns 3 into a pause call and 1 into a start call.
                        switch (item.getDownloadStatus()) {
                            case 1:
                                nextStatus = 3;
                                ToastUtil.showToast(getActivity(), R.string.offline_paused, Toast.LENGTH_SHORT);
                                break;
                            case 2:
                                nextStatus = 3;
                                ToastUtil.showToast(getActivity(), R.string.offline_paused, Toast.LENGTH_SHORT);
                                break;
                            case 3:
                                nextStatus = 1;
                                ToastUtil.showToast(getActivity(), R.string.offline_started, Toast.LENGTH_SHORT);
                                break;
                            case 256:
                                // ..播放
                                PlayerManager.getInstance(getActivity()).playAudio(item);

                                new PlayingAnimationView(getActivity()).showPopWindow(view, mPlayeImg);
                                StatisticsManager.getInstance(getActivity()).sendRadioAudioEvent(
                                        "300024",
                                        "200007", item.getPlayItemEntry().getAlbumId(), item.getAudioId());
                                return;
                            default:
                                nextStatus = 1;
                                break;
                        }
                        ImageView actionImage = (ImageView) view;
                        // The icon changes at once for feedback; the refresh posted below then
                        // reloads the real status from the manager.
                        updateActionButton(actionImage, nextStatus);
                        switchTaskStatus(item, nextStatus);
                        mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                        break;
                    }
                }
            }
        };

        private View.OnClickListener mCheckBoxClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DownloadItem item = (DownloadItem) v.getTag();
                if (item != null) {
                    // Only the checked count and select-all text are updated; the list is not
                    // redrawn because the checkbox already shows its own new state.
                    item.setChecked(!item.isChecked());
                    updateCheckedCountView();
                }
            }
        };

        private void switchTaskStatus(DownloadItem item, int nextStatus) {
            // Empty items are skipped so no start or pause call is made without a usable audioId.
            if (item == null || item.isEmpty()) {
                return;
            }
            switch (nextStatus) {
                case 1:
                    DownloadManager.getInstance(getActivity()).startProgramTask(item.getAudioId());
                    break;
                case 3:
                    DownloadManager.getInstance(getActivity()).pauseProgramTask(item.getAudioId());
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Scroll callbacks are empty; this listener is never attached to the list.
     */
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int i) {
        }

        @Override
        public void onScroll(AbsListView view, int first, int count, int total) {
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            DownloadItem item = mDownloadItems.get(i);

            if (item != null) {
                if (mEditMode) {
                    // 修改选中状态
                    item.setChecked(!item.isChecked());
                    // 通知数据改变, 每次改变都需要刷新
                    mHandler.sendEmptyMessage(MSG_REFRESH_UI);
                }
            }
        }
    };

    private AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Long press opens the single-item delete dialog only outside edit mode; it returns
            // true either way, so the press is always consumed and no click follows.
            if (!mEditMode) {
                final DownloadItem item = mDownloadItems.get(i);
                if (item != null) {
                    promptToDeleteDownloadItem(item);
                }
            }
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are built and listeners attached only on the first call; later calls, such as
        // after the view is torn down and rebuilt, return the cached view.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_offline, null);
            mPlayeImg = (ImageView) mView.findViewById(R.id.img_player);
            mPlayeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((IPlayerFragmentControll) getActivity()).showPlayerFragment();
                }
            });

            mListView = (ListView) mView.findViewById(R.id.list);
            mListView.setAdapter(mListAdapter);
            mListView.setOnItemClickListener(mOnItemClickListener);
            mListView.setOnItemLongClickListener(mOnItemLongClickListener);
            mControlLayout = mView.findViewById(R.id.layout_control);

            mSelectAllButton = (TextView) mView.findViewById(R.id.tv_select);
            mSelectAllButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickSelectAllButton();
                }
            });

            mDeleteButton = (TextView) mView.findViewById(R.id.tv_delete);
            mDeleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onClickDeleteButton();
                }
            });

            mManageButton = (TextView) mView.findViewById(R.id.img_manage);
            mManageButton.setText(R.string.offline_manage);
            mManageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The manage button does nothing while the list is empty; it is also hidden
                    // then by updateNoOfflineDefaultLayout.
                    if (!mDownloadItems.isEmpty()) {
                        if (mEditMode) {// 退出下载管理
                            setEditMode(false);
                        } else {
                            setEditMode(true);
                            // Entering edit mode refreshes the delete count and select-all label
                            // at once, since items may still be checked from earlier use.
                            updateCheckedCountView();
                        }
                    }
                }
            });

            mNoOfflineLayout = mView.findViewById(R.id.layout_no_offline);

            mAvailableSpaceTextView = (TextView) mView.findViewById(R.id.tv_offline_available_space);
            updateNoOfflineDefaultLayout();
            updateStorageUsageStatus();

            // Starts outside edit mode so the control bar is hidden and the manage button shows
            // its default text before the first refresh lands.
            setEditMode(false);
            // 刷新数据
            mHandler.sendEmptyMessage(MSG_REFRESH_UI);
        }
        return mView;
    }

    private void notifyDataSetChanged() {
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws the list so every row switches between checkbox and action area, and hides the
     * activity's tab group while editing so the delete bar is reachable. Requires the host
     * activity to be a HomeActivity.
     */
    public void setEditMode(boolean isEditMode) {
        mEditMode = isEditMode;
        mListAdapter.notifyDataSetChanged();
        if (mEditMode) {
            mControlLayout.setVisibility(View.VISIBLE);
            mManageButton.setText(R.string.offline_manage_cancel);

        } else {
            mControlLayout.setVisibility(View.GONE);
            mManageButton.setText(R.string.offline_manage);
        }
        ((HomeActivity) getActivity()).showTabGroup(!mEditMode);
    }

    private void updateDownloadingStatus(String audioId, long downloadedSize, long totalSize) {
        // Written only when the status view still carries this audioId; a recycled view now
        // showing another item is left alone.
        if (mDownloadingStatus != null && !TextUtils.isEmpty(audioId) && audioId.equals(mDownloadingStatus.getTag())) {
            updateDownloadedSize(mDownloadingStatus, downloadedSize, totalSize);
        }
    }

    private void updateDownloadedSize(TextView textView, long downloadedSize, long totalSize) {
        int percent = calculateDownloadPercent(downloadedSize, totalSize);
        logger.info("updateDownloadedSize, percent: {}", percent);
        textView.setText(percent + "%");
    }

    /**
     * Returns 0 when either size is 0, which also avoids dividing by zero. Otherwise 0.1 is added
     * before dividing and the result truncated: 512 of 1024 gives (512.1 / 1024) * 100 = 50.009,
     * so 50, and 1024 of 1024 gives 100.
     */
    private int calculateDownloadPercent(long downloadedSize, long totalSize) {
        int percent = 0;
        if (downloadedSize != 0 && totalSize != 0) {
            percent = (int) (((downloadedSize + 0.1) / totalSize) * 100);
        }
        return percent;
    }

    // 刷新选中数量
    private void updateCheckedCountView() {
        // Label and enabled state are skipped once the fragment is detached or the activity is
        // finishing; the select-all label below is still refreshed.
        if (!isDetached() && getActivity() != null && !getActivity().isFinishing()) {
            int checkedCount = getCheckedItemCount();
            mDeleteButton.setText(String.format(getString(R.string.offline_delete_number), checkedCount));
            // With nothing checked the delete button is disabled, so an empty delete request can't
            // be confirmed from it.
            if (checkedCount <= 0) {
                mDeleteButton.setEnabled(false);
            } else {
                mDeleteButton.setEnabled(true);
            }
        }

        refreshSelectAllButton();
    }

    private int getCheckedItemCount() {
        int count = 0;
        for (DownloadItem program : mDownloadItems) {
            if (program != null && program.isChecked()) {
                count++;
            }
        }
        return count;
    }

    private boolean isAllItemChecked() {
        int size = mDownloadItems.size();
        int checkedSize = getCheckedItemCount();
        // An empty list never counts as all checked, so select-all then shows its select label and
        // tapping it has no items to change.
        if (size == 0) {
            return false;
        }

        return (size == checkedSize);
    }

    private boolean hasDownloadingProgram() {
        boolean isContainDowningItem = false;
        for (DownloadItem program : mDownloadItems) {
            if (program != null && program.getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
                isContainDowningItem = true;
                break;
            }
        }
        return isContainDowningItem;
    }

    private void onClickSelectAllButton() {
        // Computed once before the loop: if every item was checked all are cleared, otherwise all
        // become checked, so a partial selection becomes a full one.
        boolean isAllItemChecked = isAllItemChecked();

        for (DownloadItem program : mDownloadItems) {
            // A null entry ends the method at once, leaving earlier items changed and skipping the
            // counter and refresh below.
            if (program == null) {
                return;
            }
            if (isAllItemChecked) { // 全部选中，取消选中
                program.setChecked(false);
            } else {
                program.setChecked(true);
            }
        }
        updateCheckedCountView();
        mHandler.sendEmptyMessage(MSG_REFRESH_UI);
    }

    private void refreshSelectAllButton() {
        boolean isAllItemChecked = isAllItemChecked();

        if (isAllItemChecked) {
            mSelectAllButton.setText(R.string.offline_select_all_cancel);
        } else {
            mSelectAllButton.setText(R.string.offline_select_all);
        }

    }

    private void onClickDeleteButton() {
        promptToDeleteDownloadItems();
    }

    private void deleteSelectedItems() {
        List<String> playUrls = new ArrayList<String>();
        // Only checked items are collected; the same audioId list shape is used by the single-item
        // delete.
        for (DownloadItem program : mDownloadItems) {
            if (program != null && program.isChecked()) {
                playUrls.add(program.getAudioId());
            }
        }
        DownloadManager.getInstance(getActivity()).deleteProgramTasks(playUrls);
        // 结束编辑状态
        setEditMode(false);
        mHandler.sendEmptyMessage(MSG_REFRESH_UI);
    }

    private void updateNoOfflineDefaultLayout() {
        // With no downloads the empty-state layout is shown and the manage button hidden, so edit
        // mode can't be entered on an empty list.
        if (ListUtils.isEmpty(mDownloadItems)) {
            mNoOfflineLayout.setVisibility(View.VISIBLE);
            mManageButton.setVisibility(View.GONE);
        } else {
            mNoOfflineLayout.setVisibility(View.GONE);
            mManageButton.setVisibility(View.VISIBLE);
        }
    }

    private String getOfflineUsedSpace() {
        long totalSize = 0;
        for (DownloadItem program : mDownloadItems) {
            // Only finished downloads count toward used space, each at its total size; partly
            // downloaded files are left out.
            if (program != null && program.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
                totalSize += program.getTotalSize();
            }
        }
        return translateUnit(totalSize);
    }

    /**
     * Sizes above 1 GiB are shown in gigabytes, all others in megabytes, with one decimal.
     * 1610612736 bytes gives "1.5G", 5242880 gives "5.0M", and exactly 1073741824 is not above the
     * limit, so it gives "1024.0M".
     */
    private String translateUnit(long totalSize) {
        DecimalFormat decimalFormat = new DecimalFormat("#0.0");
        float gByteSize = 1024f * 1024f * 1024f;
        float mByteSize = 1024f * 1024f;
        String resultSize = null;
        // 以G为单位
        if (totalSize > gByteSize) {
            resultSize = decimalFormat.format(totalSize / gByteSize) + "G";
        } else { // 以M为单位
            resultSize = decimalFormat.format(totalSize / mByteSize) + "M";
        }
        return resultSize;
    }

    private void updateStorageUsageStatus() {
        String usedSpace = getOfflineUsedSpace();
        String availableSpace = translateUnit(SdCardUtil.getSdcardAvailableSize());
        // The string resource takes the used space first and the free space second.
        String spaceStatus = String.format(getString(R.string.offline_available_space), usedSpace, availableSpace);
        mAvailableSpaceTextView.setText(spaceStatus);
    }

    /**
     * prompt to delete download item
     */
    private void promptToDeleteDownloadItem(final DownloadItem item) {
        // Empty items get no dialog, matching the check in switchTaskStatus.
        if (item.isEmpty()) {
            return;
        }
        // Any open dialog is closed first so mPromptDialog always refers to the only one that can
        // be showing.
        dismissShowingDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.cancel, null);


        builder.setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                List<String> audioIds = new ArrayList<String>();
                audioIds.add(item.getAudioId());
                // Deletion goes through the same list-based manager call as batch delete; the
                // posted refresh then reloads the list, and the manager's onDelete callback may
                // post another.
                DownloadManager.getInstance(getActivity()).deleteProgramTasks(audioIds);
                mHandler.sendEmptyMessage(MSG_REFRESH_UI);
            }
        });
        builder.setTitle(String.format(getString(R.string.offline_delete_confirm), item.getPlayItemEntry().getTitle()));
        mPromptDialog = builder.create();
        mPromptDialog.show();
    }

    /**
     * prompt to delete selected download items
     */
    private void promptToDeleteDownloadItems() {
        dismissShowingDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setNegativeButton(R.string.cancel, null);


        builder.setPositiveButton(R.string.confirm_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming deletes every checked item and leaves edit mode; cancelling keeps the
                // selection.
                deleteSelectedItems();
            }
        });
        builder.setTitle(R.string.offline_delete_all_confirm);
        mPromptDialog = builder.create();
        mPromptDialog.show();
    }

    private void dismissShowingDialog() {
        if (mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen leaves edit mode and refreshes, so the tab group is visible
        // and the list matches the manager's current state.
        setEditMode(false);

        // 刷新数据
        mHandler.sendEmptyMessage(MSG_REFRESH_UI);

        PlayingAnimationManager.getInstance(getActivity()).addPlayerImage(mPlayeImg);
        // 下载管理系统可用时才注册监听
        if (!DownloadManager.getInstance(getActivity()).isDownloadAvailable()) return;

        DownloadManager.getInstance(getActivity()).registeUserInterfaceRefreshListener(mUserInterfaceRefreshListener);
        DownloadManager.getInstance(getActivity()).registeProgressUpdateListener(mProgressUpdateListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the player image added in onResume so the animation manager stops updating it
        // while the fragment is paused.
        PlayingAnimationManager.getInstance(getActivity()).removePlayerImage(mPlayeImg);
        // 下载管理系统可用时才注销监听
        if (!DownloadManager.getInstance(getActivity()).isDownloadAvailable()) return;

        DownloadManager.getInstance(getActivity()).unRegisteUserInterfaceRefreshListener(mUserInterfaceRefreshListener);
        DownloadManager.getInstance(getActivity()).unRegisteProgressUpdateListener(mProgressUpdateListener);
    }

    @Override
    public void onDestroy() {
        // Closes a delete dialog that is still open so it doesn't outlive the fragment.
        dismissShowingDialog();
        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when back just left edit mode; otherwise false lets the caller handle
        // the key.
        boolean backPressProcessed = false;
        // 取消编辑模式
        if (mEditMode) {
            setEditMode(false);
            backPressProcessed = true;
        }
        return backPressProcessed;
    }
}
