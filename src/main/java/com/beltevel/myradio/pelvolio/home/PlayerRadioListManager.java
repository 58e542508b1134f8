/*
 * Keeps the ordered list of radio stations being played, the index of the current one, and the
 * fetching of each station's audio playlist. Inserting or advancing a station moves mCurPosition
 * and trims old history; setCurPosition then calls recreatePlaylist, which loads the current
 * station's audio items into PlaylistManager, either from its stored playlist or through
 * PlaylistDao. When fewer than MIN_TAIL_NUM stations remain ahead, fetchMoreRadio appends followed
 * stations page by page, then recommended ones. Listeners registered with
 * setOnPlayingRadioChangedListener get the live list and index after most position changes.
 * Network requests are tagged with TAG so that pending ones can be cancelled before a new fetch.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.Context;

import com.beltevel.myradio.pelvolio.dao.JsonResultCallback;
import com.beltevel.myradio.pelvolio.dao.MyRadioListDao;
import com.beltevel.myradio.pelvolio.dao.PlaylistDao;
import com.beltevel.myradio.pelvolio.dao.VolleyManager;
import com.beltevel.myradio.pelvolio.dao.model.AlbumPlaylistData;
import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;
import com.beltevel.myradio.pelvolio.dao.model.AudioListItem;
import com.beltevel.myradio.pelvolio.dao.model.DataListItem;
import com.beltevel.myradio.pelvolio.dao.model.InterruptedData;
import com.beltevel.myradio.pelvolio.dao.model.MyRadioData;
import com.beltevel.myradio.pelvolio.dao.model.PGCPlaylistData;
import com.beltevel.myradio.pelvolio.dao.model.PlayerRadioListItem;
import com.beltevel.myradio.pelvolio.dao.model.RecommendRadioData;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 播放的电台(album/pgc/recommand)列表的管理类
 */
public class PlayerRadioListManager {
    public static final String TAG = PlayerRadioListManager.class.getSimpleName();
    private final static Logger logger = LoggerFactory.getLogger(PlayerRadioListManager.class);
    /**
     * Single shared instance, created lazily by getInstance; volatile so the double-checked
     * locking there sees a fully built object.
     */
    private static volatile PlayerRadioListManager mPlayerRadioListManager;
    private Context mContext;
    /**
     * Holds a few already-played stations before mCurPosition, the current one, and queued
     * stations after it.
     */
    private ArrayList<PlayerRadioListItem> mRadioList = new ArrayList<>();//正在播放的电台列表
    private ArrayList<PlayerRadioListItem> mRadioListToDelete = new ArrayList<>();//从历史记录删除的电台
    /**
     * Ranges from -1 (after decreaseIndex passes the head) to mRadioList.size() (after
     * increaseIndex passes the end); getCurRadioItem returns null at both ends.
     */
    private int mCurPosition;//正在播放的电台在列表中的位置
    /**
     * Lookahead threshold: more stations are fetched when the current index plus this value
     * exceeds the list size.
     */
    private static final int MIN_TAIL_NUM = 10;

    private List<OnPlayingRadioChangedListener> mOnPlayingRadioChangedListeners = new ArrayList<>();

    /**
     * Chooses the fetchMoreRadio phase: false pages through followed stations, true asks for
     * recommended stations.
     */
    private boolean mAllAttentionRadioFetched = false;

    /**
     * Every call in this class passes 0 as the size argument, together with the playlist just
     * built or reused.
     */
    public interface OnPlaylistInfoListener {
        /*
        * 播放列表准备好通知
        * */
        void onPlaylistReady(List<PlayItem> playlist, int size);
    }

    public interface OnPlayingRadioChangedListener {
        /*
        * 正在播放的电台变化通知
        * */
        void onPlayingRadioChanged(ArrayList<PlayerRadioListItem> radioList, int curPosition);
    }

    /**
     * Used by increaseIndex and fetchMoreRadio to report whether a station exists at the new
     * current index once any fetching has finished.
     */
    public interface OnRadioItemReadyListener {
        void onRadioItemReady();

        void onRadioItemUnavailable();
    }

    private PlayerRadioListManager(Context context) {
        this.mContext = context;
    }

    /**
     * The first caller's context is kept for the life of the instance; later calls ignore their
     * argument.
     */
    public static PlayerRadioListManager getInstance(Context context) {
        if (mPlayerRadioListManager == null) {
            synchronized (PlayerRadioListManager.class) {
                if (mPlayerRadioListManager == null) {
                    mPlayerRadioListManager = new PlayerRadioListManager(context);
                }
            }
        }
        return mPlayerRadioListManager;
    }

    /*
    * 在当前位置后插入一个电台并设为当前电台，同一电台则替换
    * */
    public synchronized void insertRadio(PlayerRadioListItem playerRadioListItem) {
        // A station with the same id as the current one replaces it in place; this branch sends no
        // change notification.
        if (getCurRadioItem() != null
                && playerRadioListItem.getRadioId() == getCurRadioItem().getRadioId()) {
            mRadioList.remove(mCurPosition);
            mRadioList.add(mCurPosition, playerRadioListItem);
        } else {
            if (mRadioList.isEmpty()) {
                mRadioList.add(playerRadioListItem);
            } else {
                // History trimming: past index 4 the head is dropped instead of advancing the
                // index, so the slot after the old current station stays at the same index.
                // Example: size 7, cur 5; remove(0) leaves size 6 with the old current station at
                // 4, and the new station goes in at 5.
                if (mCurPosition > 4) {
                    mRadioList.remove(0);
                } else {
                    // Example: [A,B,C] with cur 1 becomes cur 2, and the add below gives [A,B,D,C]
                    // with D current.
                    mCurPosition++;
                }
                // Example: [A,B,C] with cur 2 gives cur 3, which equals the size, so the new
                // station is appended and becomes current.
                if (mCurPosition >= mRadioList.size()) {
                    //当前位置是列表最后一个电台,添加一个电台后，那么这个电台之后就没有电台了
                    mCurPosition = mRadioList.size();
                    mRadioList.add(playerRadioListItem);
                } else {
                    mRadioList.add(mCurPosition, playerRadioListItem);
                }
            }

            notifyPlayingRadioChanged();
        }
    }

    /**
     * Decrements the index by one whatever pos is, clamping at 0, and sends no notification.
     */
    public synchronized void removeRadio(int pos) {
        mRadioList.remove(pos);
        mCurPosition--;
        if (mCurPosition < 0) {
            mCurPosition = 0;
        }
    }

    /*
    * 在当前位置后插入电台列表
    * */
    public synchronized void insertRadioList(List<PlayerRadioListItem> playerRadioList) {
        // An empty list takes the batch as is, with the index left unchanged.
        if (mRadioList.size() == 0) {
            mRadioList.addAll(playerRadioList);
        } else {
            // Same trimming and index rules as insertRadio, applied to the first station of the
            // batch.
            if (mCurPosition > 4) {
                mRadioList.remove(0);
            } else {
                mCurPosition++;
            }
            if (mCurPosition >= mRadioList.size()) {
                mCurPosition = mRadioList.size();
                mRadioList.addAll(playerRadioList);
            } else {
                mRadioList.addAll(mCurPosition, playerRadioList);
            }
            // If the first inserted station has the same id as the station just before it (the old
            // current one), the old entry is removed so the incoming copy takes its place.
            // Example: [A,B] with cur 0, insert [A',X]: cur 1, [A,A',X,B]; A' matches A, giving
            // [A',X,B] with cur 0.
            if (getCurRadioItem() != null && mCurPosition - 1 >= 0 && getCurRadioItem().getRadioId() == mRadioList.get(mCurPosition - 1).getRadioId()) {
                mRadioList.remove(mCurPosition - 1);
                mCurPosition--;
            }
        }
        notifyPlayingRadioChanged();
    }

    //插入到列表最后
    public synchronized void addRadioList(List<PlayerRadioListItem> playerRadioList) {
        // Appends without moving the index or notifying listeners.
        mRadioList.addAll(playerRadioList);
    }

    public synchronized void printRadioList() {
        for (int i = 0; i < mRadioList.size(); i++) {
            // Logs every station in order and marks the one at the current index.
            if (i == mCurPosition) {
                logger.info("test: {} cur playing", mRadioList.get(i).getRadioName());
            } else {
                logger.info("test: {}", mRadioList.get(i).getRadioName());
            }
        }
        logger.info("test: *****************************************************************************");
    }

    /*
    * 删除当前位置后所有电台
    * */
    public synchronized void removeUnplayedRadio() {
        // Walks down from the end so that each removal leaves lower indices valid; a single-entry
        // list is left untouched.
        if (mRadioList.size() > 1) {
            for (int i = mRadioList.size() - 1; i > mCurPosition; i--) {
                mRadioList.remove(i);
            }
        }
    }

    /*
    * 清空当前播放列表
    * */
    public synchronized void clearRadioList() {
        mRadioList.clear();
    }

    /*
    * 获取当前播放电台Item
    * */

    public synchronized PlayerRadioListItem getCurRadioItem() {
        // Returns null when the index has run past either end, as after increaseIndex overruns or
        // decreaseIndex goes to -1.
        if (mCurPosition >= 0 && mCurPosition < mRadioList.size()) {
            return mRadioList.get(mCurPosition);
        }
        return null;
    }

    public int getCurPosition() {
        return mCurPosition;
    }

    public synchronized PlayerRadioListItem getRadioItem(int position) {
        if (mRadioList.size() == 0) {
            return null;
        }
        // Out-of-range positions return null rather than throwing.
        if (position < 0 || position > mRadioList.size() - 1) {
            return null;
        }
        return mRadioList.get(position);
    }

    /**
     * Not synchronized: the index is written directly, then the playlist is rebuilt, listeners are
     * told, and more stations are requested if the tail is short. Example: size 12, cur 3 gives 13
     * > 12, so fetchMoreRadio(null) runs.
     */
    public void setCurPosition(int curPosition, OnPlaylistInfoListener onPlaylistReadyListener) {
        this.mCurPosition = curPosition;
        recreatePlaylist(onPlaylistReadyListener);
        notifyPlayingRadioChanged();

        //列表剩余电台不足时拉取更多电台
        if (mCurPosition + MIN_TAIL_NUM > mRadioList.size()) {
            // Passing null fetches in the background without reporting readiness.
            fetchMoreRadio(null);
        }
    }

    //限制电台播放历史<=5
    public synchronized void adjustHistoryRadio() {
        // Drops one head entry per call once the index exceeds 5, shifting the index to keep
        // pointing at the same station.
        if (mCurPosition > 5) {
            mRadioList.remove(0);
            mCurPosition--;
        }
    }

    /*
    * 根据插入的电台重新构建播放列表
    * */
    public void recreatePlaylist(OnPlaylistInfoListener onPlaylistReadyListener) {
        //取消还未返回的旧请求
        VolleyManager.getInstance(mContext).cancelAllRequest(TAG);

        //切换电台时清除播放列表
        PlaylistManager.getInstance(mContext).clearPlayList();
        // With no current station the playlist stays cleared and the listener is never called.
        if (getCurRadioItem() != null) {
            List<PlayItem> playItemList = getCurRadioItem().getPlayList();
            // A station that already carries audio items reuses them without a network call.
            if (playItemList.size() > 0) {
                PlaylistManager.getInstance(mContext).addPlaylist(getCurRadioItem().getPlayList());//缓存播放过的电台的播放列表，不同电台播放列表是各自独立的
                if (onPlaylistReadyListener != null) {
                    onPlaylistReadyListener.onPlaylistReady(playItemList, 0);
                }
            } else {
                // Types "3" and "MY_RADIO_3" fetch a clock-based playlist; an empty clock id asks
                // for the start.
                if (getCurRadioItem().getRadioType().equals("3") ||
                        getCurRadioItem().getRadioType().equals("MY_RADIO_3")) {
                    new PlaylistDao(mContext, TAG).getPGCPlaylist(
                            getCurRadioItem().getRadioId(), "", new JsonResultCallback() {
                                @Override
                                public void onResult(Object data) {
                                    // The response is matched to whatever station is current when
                                    // it arrives; the cancel at the start of each rebuild drops
                                    // earlier requests still in flight.
                                    PGCPlaylistData pGCPlaylistData = (PGCPlaylistData) data;

                                    List<PlayItem> playlist = createPlaylist(pGCPlaylistData.getDataList());
                                    getCurRadioItem().setPlayList(playlist);
                                    //记录clockId，用于拉取后续列表
                                    getCurRadioItem().setClockId(pGCPlaylistData.getDataList().get(0).getClockId());
                                    PlaylistManager.getInstance(mContext).addPlaylist(playlist);
                                    if (onPlaylistReadyListener != null) {
                                        onPlaylistReadyListener.onPlaylistReady(playlist, 0);
                                    }
                                }

                                // On failure nothing is reported, so the listener is never called.
                                @Override
                                public void onError(int error) {

                                }
                            }
                    );
                } else if (getCurRadioItem().getRadioType().equals("0") ||
                        getCurRadioItem().getRadioType().equals("MY_RADIO_0")) {
                    new PlaylistDao(mContext, TAG).getAlbumPlaylist(
                            getCurRadioItem().getRadioId(),
                            getCurRadioItem().getOrderMode(),
                            10,
                            1,
                            new JsonResultCallback() {
                                @Override
                                public void onResult(Object data) {
                                    AlbumPlaylistData albumPlaylistData = (AlbumPlaylistData) data;
                                    // A haveNext of 0 marks the station complete so
                                    // fetchMorePlaylist reports unavailable instead of asking
                                    // again.
                                    if (albumPlaylistData.getHaveNext() == 0) {
                                        getCurRadioItem().setIsAllPlaylistDownloaded(true);
                                    } else {//记录下一次拉取列表的页数
                                        // Stores the server's next page number for the following
                                        // fetchMorePlaylist call.
                                        getCurRadioItem().setNextPageNum(albumPlaylistData.getNextPage());
                                    }
                                    List<PlayItem> playlist = createPlaylist(albumPlaylistData.getDataList());
                                    getCurRadioItem().setPlayList(playlist);
                                    PlaylistManager.getInstance(mContext).addPlaylist(playlist);
                                    if (onPlaylistReadyListener != null) {
                                        onPlaylistReadyListener.onPlaylistReady(playlist, 0);
                                    }
                                }

                                @Override
                                public void onError(int error) {

                                }
                            }
                    );
                }
            }
        }
    }

    /*
    *拉取当前电台更多回放列表或者直播流
    * */
    public void fetchMorePlaylist(final PlaylistManager.OnPlayItemInfoListener onPlayItemInfoListener) {
        //取消还未返回的旧请求
        VolleyManager.getInstance(mContext).cancelAllRequest(TAG);
        // Calls getCurRadioItem directly, so a current station is required before this method
        // runs.
        if (getCurRadioItem().getIsAllPlaylistDownloaded()) {
            //已经播放到所有点播列表结尾
            if (onPlayItemInfoListener != null) {
                onPlayItemInfoListener.onPlayItemUnavailable();
            }
        } else {
            if (getCurRadioItem().getRadioType().equals("3") ||
                    getCurRadioItem().getRadioType().equals("MY_RADIO_3")) {
                // Continues the clock-based playlist from the stored clock id, then stores the
                // clock id of the new batch.
                new PlaylistDao(mContext, TAG).getPGCPlaylist(
                        getCurRadioItem().getRadioId(),
                        getCurRadioItem().getClockId(),
                        new JsonResultCallback() {
                            @Override
                            public void onResult(Object data) {
                                PGCPlaylistData pGCPlaylistData = (PGCPlaylistData) data;
                                getCurRadioItem().setClockId(pGCPlaylistData.getDataList().get(0).getClockId());
                                List<PlayItem> playlist = createPlaylist(pGCPlaylistData.getDataList());
                                PlaylistManager.getInstance(mContext).addPlaylist(playlist);
                                // After appending the new items, PlaylistManager moves to the next
                                // item and reports through the same listener.
                                PlaylistManager.getInstance(mContext).increaseIndex(onPlayItemInfoListener);
                            }

                            @Override
                            public void onError(int error) {
                                if (onPlayItemInfoListener != null) {
                                    onPlayItemInfoListener.onPlayItemUnavailable();
                                }
                            }
                        }
                );

            } else if (getCurRadioItem().getRadioType().equals("0") ||
                    getCurRadioItem().getRadioType().equals("MY_RADIO_0")) {
                // Requests the stored next page, 10 items at a time, in the station's order mode.
                new PlaylistDao(mContext, TAG).getAlbumPlaylist(
                        getCurRadioItem().getRadioId(),
                        getCurRadioItem().getOrderMode(),
                        10,
                        getCurRadioItem().getNextPageNum(),
                        new JsonResultCallback() {
                            @Override
                            public void onResult(Object data) {
                                AlbumPlaylistData albumPlaylistData = (AlbumPlaylistData) data;
                                if (albumPlaylistData.getHaveNext() == 0) {
                                    getCurRadioItem().setIsAllPlaylistDownloaded(true);
                                } else {//记录下一次拉取列表的页数
                                    getCurRadioItem().setNextPageNum(albumPlaylistData.getNextPage());
                                }
                                List<PlayItem> playlist = createPlaylist(albumPlaylistData.getDataList());
                                PlaylistManager.getInstance(mContext).addPlaylist(playlist);
                                PlaylistManager.getInstance(mContext).increaseIndex(onPlayItemInfoListener);
                            }

                            // An album page failure is not passed on to the listener.
                            @Override
                            public void onError(int error) {

                            }
                        }
                );
            }
        }
    }

    /*
    *拉取当前电台插播列表
    * */
    public void fetchInterrupedData() {
        final PlayerRadioListItem curRadioItem = getCurRadioItem();
        // Only clock-based station types ("3" or "MY_RADIO_3") have interstitial items; no older
        // requests are cancelled here.
        if (curRadioItem != null
                &&
                (curRadioItem.getRadioType().equals("3")
                        ||
                        curRadioItem.getRadioType().equals("MY_RADIO_3")
                )
                ) {
            new PlaylistDao(mContext, TAG).getInterruptedData(curRadioItem.getRadioId(),
                    new JsonResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            InterruptedData interruptedData = (InterruptedData) data;
                            List<PlayItem> playlist = createPlaylist(interruptedData.getDataList());
                            // Each fetched item is flagged as interrupted before being inserted
                            // into PlaylistManager.
                            if (!ListUtils.isEmpty(playlist)) {
                                for (PlayItem playItem : playlist) {
                                    playItem.setInterrupted(true);
                                }
                            }
                            PlaylistManager.getInstance(mContext).insertPlaylist(playlist);
                            // Updates the station captured when the request began, not whatever
                            // station is current when the response arrives.
                            curRadioItem.setPlayMode(1);
                        }

                        @Override
                        public void onError(int error) {
                            logger.info("fetchInterrupedData error");
                        }
                    }
            );
        }
    }

    /*
    *拉取节目上一期 下一期
    * */
    public void fetchPreOrNextAudio(final int addType, final PlaylistManager.OnPlayItemInfoListener onPlayItemInfoListener) {
        //取消还未返回的旧请求
        VolleyManager.getInstance(mContext).cancelAllRequest(TAG);

        // The station and the current audio item are captured before the request, and both must
        // exist or nothing is fetched.
        final PlayerRadioListItem raidoItem = getCurRadioItem();
        final PlayItem playItem = PlaylistManager.getInstance(mContext).getCurPlayItem();
        if (raidoItem != null && playItem != null) {
            new PlaylistDao(mContext, TAG).getPreOrNextAudio(
                    raidoItem.getRadioId(), playItem.getAudioId(),
                    addType, new JsonResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            AudioInfo audio = (AudioInfo) data;
                            PlayItem playItem = createPlayItem(audio);
                            // A null audio in the response gives a null item, and then the
                            // listener is not called.
                            if (playItem != null) {
                                // addType 0 asks for the previous episode and puts it at the head
                                // of the playlist; any other value asks for the next one.
                                if (addType == 0) {
                                    PlaylistManager.getInstance(mContext).insertPlayItemAtHead(playItem);
                                } else {
                                    PlaylistManager.getInstance(mContext).insertPlayItem(playItem);
                                }
                                onPlayItemInfoListener.onPlayItemReady(playItem);
                            }
                        }

                        @Override
                        public void onError(int error) {
                            logger.error("fetchPreOrNextAudio error " + error);
                            onPlayItemInfoListener.onPlayItemUnavailable();
                        }
                    }
            );
        }
    }

    //切换到列表下一个电台后调用
    public synchronized void increaseIndex(OnRadioItemReadyListener onRadioItemReadyListener) {
        // Called after moving to the next station: advances the index, then either waits for more
        // stations or confirms the current one.
        mCurPosition++;
        if (mCurPosition > mRadioList.size() - 1) {//列表播完
            // Pins the index at the size, so isCurRadioListFinished is true until stations are
            // appended at that index by fetchMoreRadio.
            mCurPosition = mRadioList.size();
            fetchMoreRadio(onRadioItemReadyListener);
        } else {
            // Readiness and the change notification are sent only when a listener is given; the
            // lookahead fetch below runs either way.
            if (onRadioItemReadyListener != null) {
                onRadioItemReadyListener.onRadioItemReady();
                notifyPlayingRadioChanged();
            }
            //列表剩余电台不足时拉取更多电台
            if (mCurPosition + MIN_TAIL_NUM > mRadioList.size()) {
                fetchMoreRadio(null);
            }
        }
    }

    /*
    * 拉取更多电台追加到列表末尾，关注电台拉完后拉推荐电台
    * */
    public void fetchMoreRadio(final OnRadioItemReadyListener onRadioItemReadyListener) {
        // Followed stations come first, 10 per page starting at mAttentionRadioNextPageNum; once
        // exhausted, recommended stations are fetched.
        if (mAllAttentionRadioFetched == false) {
            new MyRadioListDao(mContext, TAG).getMyRadioData(
                    10,
                    mAttentionRadioNextPageNum,
                    new JsonResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            mMyRadioData = (MyRadioData) data;
                            // The page number is advanced before the list is checked, and is kept
                            // unchanged if the response is null.
                            mAttentionRadioNextPageNum = mMyRadioData != null ? mMyRadioData.getNextPage() : mAttentionRadioNextPageNum;
                            if (mMyRadioData != null
                                    && !ListUtils.isEmpty(mMyRadioData.getDataList())) {
                                // A haveNext of 0 switches later calls to recommended stations
                                // while this page is still appended.
                                if (mMyRadioData.getHaveNext() == 0) {
                                    mAllAttentionRadioFetched = true;
                                }
                                // Followed stations are tagged with item type 1 and appended at
                                // the end of the playing list.
                                appendPlayerRadioList(mMyRadioData.getDataList(), mRadioList, 1);
                                if (onRadioItemReadyListener != null) {
                                    onRadioItemReadyListener.onRadioItemReady();
                                    notifyPlayingRadioChanged();
                                }
                            } else {
                                //关注电台拉完后拉推荐电台
                                mAllAttentionRadioFetched = true;
                                fetchMoreRadio(onRadioItemReadyListener);
                            }
                        }

                        @Override
                        public void onError(int error) {
                            if (onRadioItemReadyListener != null) {
                                onRadioItemReadyListener.onRadioItemUnavailable();
                            }
                        }
                    }
            );
        } else {
            new MyRadioListDao(mContext, TAG).getRecommendAudio(
                    new JsonResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            RecommendRadioData recommendRadioData = (RecommendRadioData) data;
                            // Recommended stations are tagged with item type 2; this request has
                            // no paging argument.
                            appendPlayerRadioList(recommendRadioData.getDataList(), mRadioList, 2);
                            if (onRadioItemReadyListener != null) {
                                onRadioItemReadyListener.onRadioItemReady();
                                notifyPlayingRadioChanged();
                            }
                        }

                        // A recommended-station failure does not reach the listener.
                        @Override
                        public void onError(int error) {

                        }
                    }
            );
        }
    }

    /*
    * 播放上一首判断如果当前索引为0，PlaylistManager需要调用 这个函数更新列表
    *
    * */
    public void decreaseIndex() {
        // Not synchronized; stops at -1, and listeners are told only while the index still points
        // into the list.
        mCurPosition--;
        if (mCurPosition < 0) {
            mCurPosition = -1;
        }
        if (mCurPosition >= 0) {
            notifyPlayingRadioChanged();
        }
    }

    /**
     * Builds one item per audio entry in order; a null entry yields a null item in the list.
     */
    private List<PlayItem> createPlaylist(List<AudioInfo> audioInfoList) {
        List<PlayItem> playlist = new ArrayList<>();
        for (AudioInfo audioInfo : audioInfoList) {
            playlist.add(createPlayItem(audioInfo));
        }
        return playlist;
    }

    private PlayItem createPlayItem(AudioInfo audioInfo) {
        if (audioInfo == null) {
            return null;
        }
        // Each new item starts at position 0 and is marked online.
        PlayItem playItem = PlayItem.fromAudioInfo(audioInfo);
        playItem.setPosition(0);
        playItem.setOffline(false);
        return playItem;
    }

    public int getRadioListSize() {
        return mRadioList.size();
    }

    /**
     * Adds rather than replaces: each registered listener stays in the list and is called on every
     * notification.
     */
    public void setOnPlayingRadioChangedListener(OnPlayingRadioChangedListener onPlayingRadioChangedListener) {
        mOnPlayingRadioChangedListeners.add(onPlayingRadioChangedListener);
    }

    public void notifyPlayingRadioChanged() {
        for (OnPlayingRadioChangedListener onPlayingRadioChangedListener : mOnPlayingRadioChangedListeners) {
            // Listeners receive the live list, not a copy.
            onPlayingRadioChangedListener.onPlayingRadioChanged(mRadioList, mCurPosition);
        }
    }

    /**
     * True once increaseIndex has run past the last station and no more have been appended yet.
     */
    public boolean isCurRadioListFinished() {
        return mCurPosition >= mRadioList.size();
    }

    /**
     * Lets callers restart or skip the followed-station phase of fetchMoreRadio.
     */
    public void setAllAttentionRadioFetched(boolean isFetched) {
        mAllAttentionRadioFetched = isFetched;
    }

    private int mAttentionRadioNextPageNum = 1;
    /**
     * Latest followed-station page received by fetchMoreRadio.
     */
    private MyRadioData mMyRadioData;

    /**
     * Sets which followed-station page fetchMoreRadio requests next.
     */
    public void setAttentionRadioNextPageNum(int nextPageNum) {
        this.mAttentionRadioNextPageNum = nextPageNum;
    }

    /**
     * Static synchronized locks on the class object, not the instance lock used by the other
     * synchronized methods. Turns server entries into station items appended to radioList; null
     * input for either list adds nothing.
     */
    public static synchronized void appendPlayerRadioList(List<DataListItem> dataList, List<PlayerRadioListItem> radioList, int playerItemType) {
        if (dataList != null && radioList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                //设置电台对象
                PlayerRadioListItem playerRadioListItem = new PlayerRadioListItem();
                playerRadioListItem.setRadioId(dataList.get(i).getRid());
                playerRadioListItem.setRadioName(dataList.get(i).getRname());
                // Requests the 550x550 variant of the station image.
                String picUrl = UrlUtil.replaceUrlSuffix(
                        "/550_550", dataList.get(i).getPic());
                playerRadioListItem.setPicUrl(picUrl);
                // The "MY_RADIO_" prefix gives the type values that recreatePlaylist and
                // fetchMorePlaylist test for.
                playerRadioListItem.setRadioType("MY_RADIO_" + dataList.get(i).getRtype());

                //添加音频列表Item
                List<PlayItem> playList = new ArrayList<>();
                // Stations of any type other than "3" carry their audio list with them; type "3"
                // starts empty, so recreatePlaylist fetches its clock-based playlist.
                if (!dataList.get(i).getRtype().equals("3")) {
                    List<AudioListItem> audioListItemList = dataList.get(i).getAudioList();
                    for (int j = 0; j < audioListItemList.size(); j++) {
                        PlayItem playItem = PlayItem.fromAudioInfo(audioListItemList.get(j).getAudioInfo());
                        playList.add(playItem);
                    }
                }

                playerRadioListItem.setPlayList(playList);

                //按电台类型设置播放列表生成方式和播放模式
                if (dataList.get(i).getRtype().equals("3")) {
                    playerRadioListItem.setPlaylistGeneratedMode(2);
                    playerRadioListItem.setPlayMode(1);
                } else if (dataList.get(i).getRtype().equals("0")) {
                    playerRadioListItem.setPlaylistGeneratedMode(2);
                    playerRadioListItem.setPlayMode(2);
                }
                // Caller-supplied origin tag: 1 for followed stations and 2 for recommended ones
                // in fetchMoreRadio.
                playerRadioListItem.setPlayItemType(playerItemType);
                radioList.add(playerRadioListItem);
            }
        }
    }


}
