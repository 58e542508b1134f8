/*
 * Tracks the sequence of radios the user moves through (radioList with currentIndex), fetches more
 * radios page by page, and feeds the selected radio's audio items into PlayItemManager. New radios
 * are inserted just after the cursor, and old entries before it are trimmed. loadPlaylist either
 * uses the radio's cached play list or requests one according to radio type. Types "3" and
 * "MY_RADIO_3" are paged by clock id, and "0" and "MY_RADIO_0" by page number. Requests are tagged
 * so that a new load cancels pending ones, and their callbacks update the radio and
 * PlayItemManager and then notify listeners.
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
import com.beltevel.myradio.pelvolio.download.DownloadListManager;
import com.beltevel.myradio.pelvolio.download.model.DownloadAlbum;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;
import com.beltevel.myradio.pelvolio.util.ListUtils;
import com.beltevel.myradio.pelvolio.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RadioPlaylistManager {
    private static volatile RadioPlaylistManager instance;
    public static final String TAG = RadioPlaylistManager.class.getSimpleName();
    private static final Logger LOG = LoggerFactory.getLogger(RadioPlaylistManager.class);
    /**
     * Radios in the order they are moved through; currentIndex points at the one now selected.
     */
    private ArrayList<PlayerRadioListItem> radioList;
    private ArrayList<PlayerRadioListItem> backupRadioList;
    private List<PlayingRadioChangedListener> listeners;
    /**
     * Set once the user's own radio pages run out; after that, fetchMoreRadios requests
     * recommended radios instead.
     */
    private boolean allFetched;
    /**
     * Page number for the next own-radio request, starting at 1 and replaced by the server's
     * nextPage on each response.
     */
    private int nextPageNum;
    private int currentIndex;
    private MyRadioData myRadioData;
    /**
     * Static because convertDownloadedAlbums is static and reads it, so getInstance must run
     * before that method is used.
     */
    private static Context appContext;

    private RadioPlaylistManager(Context context) {
        radioList = new ArrayList<>();
        backupRadioList = new ArrayList<>();
        listeners = new ArrayList<>();
        allFetched = false;
        nextPageNum = 1;
        appContext = context;
    }

    public static RadioPlaylistManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RadioPlaylistManager.class) {
                if (instance == null) {
                    instance = new RadioPlaylistManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * A radio with the same id as the current one replaces it in place, and listeners are not
     * notified. Otherwise it becomes current right after the old current radio. For example, with
     * 8 radios and cursor 6, removing the head moves the old current radio to 5, and the new radio
     * goes in at 6.
     */
    public synchronized void addRadio(PlayerRadioListItem radio) {
        if (getCurrentRadio() != null && radio.getRadioId() == getCurrentRadio().getRadioId()) {
            radioList.remove(currentIndex);
            radioList.add(currentIndex, radio);
        } else {
            if (radioList.isEmpty()) {
                radioList.add(radio);
            } else {
                // Drop the oldest radio once five or more precede the current one
                if (currentIndex > 4) {
                    radioList.remove(0);
                } else {
                    currentIndex++;
                }
                // Covers a cursor that already sits past the end, as nextRadio leaves it. For
                // example, with size 3 and cursor 2, the cursor becomes 3, which is at least the
                // size, so the radio is appended at 3.
                if (currentIndex >= radioList.size()) {
                    currentIndex = radioList.size();
                    radioList.add(radio);
                } else {
                    radioList.add(currentIndex, radio);
                }
            }
            notifyListeners();
        }
    }

    /**
     * The cursor steps back one place whatever the position removed, and it never goes below 0.
     */
    public synchronized void removeRadio(int position) {
        radioList.remove(position);
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = 0;
        }
    }

    /**
     * Uses the same cursor step as addRadio but inserts a whole batch, and an empty list just
     * takes the batch with the cursor left at 0. For example, with [A,B], cursor 1 and a batch
     * [B',C] where B' has B's id: the cursor becomes 2, the list becomes [A,B,B',C], then B at 1
     * is removed, leaving [A,B',C] with cursor 1.
     */
    public synchronized void addRadios(List<PlayerRadioListItem> radioList) {
        if (this.radioList.size() == 0) {
            this.radioList.addAll(radioList);
        } else {
            if (currentIndex > 4) {
                this.radioList.remove(0);
            } else {
                currentIndex++;
            }
            if (currentIndex == this.radioList.size()) {
                this.radioList.addAll(radioList);
            } else {
                this.radioList.addAll(currentIndex, radioList);
            }
            if (getCurrentRadio() != null) {
                if (currentIndex - 1 >= 0) {
                    if (getCurrentRadio().getRadioId() == this.radioList.get(currentIndex - 1).getRadioId()) {
                        this.radioList.remove(currentIndex - 1);
                        currentIndex--;
                    }
                }
            }
        }
        notifyListeners();
    }

    /**
     * Drops every radio after the current one and keeps the history before it. Walking backwards
     * means each removal leaves the indices still to visit unchanged.
     */
    public synchronized void onRadioItemReady() {
        if (radioList.size() > 1) {
            for (int i = radioList.size() - 1; i > currentIndex; i--) {
                radioList.remove(i);
            }
        }
    }

    public synchronized PlayerRadioListItem getCurrentRadio() {
        if (currentIndex >= 0 && currentIndex < radioList.size()) {
            return radioList.get(currentIndex);
        } else {
            return null;
        }
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public synchronized PlayerRadioListItem getRadio(int position) {
        if (radioList.size() == 0 || position < 0 || position > radioList.size() - 1) {
            return null;
        }
        return radioList.get(position);
    }

    /**
     * The position is taken without a range check. More radios are prefetched when fewer than 10
     * remain from the cursor to the end; for example, position 5 with 12 radios gives 15 > 12, so
     * a fetch starts.
     */
    public void playRadioAt(int position, PlaylistReadyListener playlistReadyListener) {
        currentIndex = position;
        loadPlaylist(playlistReadyListener);
        notifyListeners();
        if (currentIndex + 10 > radioList.size()) {
            fetchMoreRadios(null);
        }
    }

    /**
     * Removes at most one radio from the head per call, and only while more than five precede the
     * cursor. The cursor is decremented so the same radio stays current.
     */
    public synchronized void trimHistory() {
        if (currentIndex > 5) {
            radioList.remove(0);
            currentIndex--;
        }
    }

    public void loadPlaylist(final PlaylistReadyListener playlistReadyListener) {
        // Cancels every pending request under TAG, which also covers loadMoreItems,
        // fetchInterruptedData and loadAdjacentAudio, then empties the play queue that this load
        // refills.
        VolleyManager.getInstance(appContext).cancelAllRequest(TAG);
        PlayItemManager.getInstance(appContext).clearPlaylist();

        if (getCurrentRadio() != null) {
            final List<PlayItem> playItems = getCurrentRadio().getPlayList();
            // A cached play list is used directly. The start index is applied to PlayItemManager
            // only when a listener is given; otherwise the cursor stays at 0 from clearPlaylist.
            if (playItems.size() > 0) {
                PlayItemManager.getInstance(appContext).appendPlayItems(getCurrentRadio().getPlayList());
                if (playlistReadyListener != null) {
                    PlayItemManager.getInstance(appContext).setCurrentIndex(getCurrentRadio().getStartItemIndex());
                    playlistReadyListener.onPlaylistReady(playItems, getCurrentRadio().getStartItemIndex());
                }
            } else if (getCurrentRadio().getRadioType().equals("3")
                    || getCurrentRadio().getRadioType().equals("MY_RADIO_3")) {
                PlaylistDao dao = new PlaylistDao(appContext, TAG);
                final PlayerRadioListItem radio = getCurrentRadio();
                // The empty clock id asks for the first chunk of a PGC list.
                dao.getPGCPlaylist(getCurrentRadio().getRadioId(), "", new JsonResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        // The radio is taken when the request is made, so the list goes to the
                        // radio it was requested for.
                        PGCPlaylistData pData = (PGCPlaylistData) data;
                        List<PlayItem> playItems = toPlayItems(pData.getDataList());
                        radio.setPlayList(playItems);
                        if (!ListUtils.isEmpty(pData.getDataList())) {
                            // The first item's clock id is stored on the radio, and loadMoreItems
                            // uses it to ask for the following chunk.
                            radio.setClockId(pData.getDataList().get(0).getClockId());
                        }
                        PlayItemManager.getInstance(appContext).appendPlayItems(playItems);
                        if (playlistReadyListener != null) {
                            playlistReadyListener.onPlaylistReady(playItems, 0);
                        }
                    }

                    // On error nothing is added and the listener is not called.
                    @Override
                    public void onError(int errCode) {

                    }
                });
            } else if (getCurrentRadio().getRadioType().equals("0")
                    || getCurrentRadio().getRadioType().equals("MY_RADIO_0")) {
                PlaylistDao dao = new PlaylistDao(appContext, TAG);
                final PlayerRadioListItem radio = getCurrentRadio();
                // Album radios ask for page 1 of 10 items in the radio's order mode. A haveNext of
                // 0 marks the list complete; otherwise the next page number is stored for
                // loadMoreItems.
                dao.getAlbumPlaylist(getCurrentRadio().getRadioId(),
                        getCurrentRadio().getOrderMode(), 10, 1, new JsonResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        AlbumPlaylistData pData = (AlbumPlaylistData) data;
                        if (pData.getHaveNext() == 0) {
                            radio.setIsAllPlaylistDownloaded(true);
                        } else {
                            radio.setNextPageNum(pData.getNextPage());
                        }
                        List<PlayItem> playItems = toPlayItems(pData.getDataList());
                        radio.setPlayList(playItems);
                        PlayItemManager.getInstance(appContext).appendPlayItems(playItems);
                        if (playlistReadyListener != null) {
                            playlistReadyListener.onPlaylistReady(playItems, 0);
                        }
                    }

                    @Override
                    public void onError(int errCode) {

                    }
                });
            }
        }
    }

    /**
     * Fetches the next chunk for the current radio, appends it, then advances PlayItemManager's
     * cursor. The listener therefore gets onItemChanged with the first new item, or onNoItem if
     * the chunk was empty. These callbacks read getCurrentRadio() when the response arrives.
     */
    public void loadMoreItems(final PlayItemManager.PlayItemInfoListener itemListener) {
        VolleyManager.getInstance(appContext).cancelAllRequest(TAG);
        // Once an album radio's pages are exhausted, onNoItem fires without any request.
        if (getCurrentRadio().getIsAllPlaylistDownloaded()) {
            if (itemListener != null) {
                itemListener.onNoItem();
            }
        } else if (getCurrentRadio().getRadioType().equals("3")
                || getCurrentRadio().getRadioType().equals("MY_RADIO_3")) {
            PlaylistDao dao = new PlaylistDao(appContext, TAG);
            // Continues from the clock id saved by the previous load.
            dao.getPGCPlaylist(getCurrentRadio().getRadioId(), getCurrentRadio().getClockId(), new JsonResultCallback() {
                @Override
                public void onResult(Object data) {
                    PGCPlaylistData pData = (PGCPlaylistData) data;
                    if (!ListUtils.isEmpty(pData.getDataList())) {
                        getCurrentRadio().setClockId(pData.getDataList().get(0).getClockId());
                    }
                    List<PlayItem> playItems = toPlayItems(pData.getDataList());
                    PlayItemManager.getInstance(appContext).appendPlayItems(playItems);
                    PlayItemManager.getInstance(appContext).playNextItem(itemListener);
                }

                @Override
                public void onError(int errCode) {
                    if (itemListener != null) {
                        itemListener.onNoItem();
                    }
                }
            });
        } else if (getCurrentRadio().getRadioType().equals("0")
                || getCurrentRadio().getRadioType().equals("MY_RADIO_0")) {
            PlaylistDao dao = new PlaylistDao(appContext, TAG);
            dao.getAlbumPlaylist(getCurrentRadio().getRadioId(),
                    getCurrentRadio().getOrderMode(), 10, getCurrentRadio().getNextPageNum(), new JsonResultCallback() {
                @Override
                public void onResult(Object data) {
                    AlbumPlaylistData pData = (AlbumPlaylistData) data;
                    if (pData.getHaveNext() == 0) {
                        getCurrentRadio().setIsAllPlaylistDownloaded(true);
                    } else {
                        getCurrentRadio().setNextPageNum(pData.getNextPage());
                    }
                    List<PlayItem> playItems = toPlayItems(pData.getDataList());
                    PlayItemManager.getInstance(appContext).appendPlayItems(playItems);
                    PlayItemManager.getInstance(appContext).playNextItem(itemListener);
                }

                @Override
                public void onError(int errCode) {
                    if (itemListener != null) {
                        itemListener.onNoItem();
                    }
                }
            });
        }
    }

    /**
     * Applies only to PGC radios. The fetched items are flagged as interrupted and inserted right
     * after the current play item so they play next, and the radio's play mode is then set to 1.
     * The request uses TAG, so a later loadPlaylist, loadMoreItems or loadAdjacentAudio cancels it
     * while it is pending.
     */
    public void fetchInterruptedData() {
        final PlayerRadioListItem curRadioItem = getCurrentRadio();
        if (curRadioItem != null) {
            if (curRadioItem.getRadioType().equals("3")
                    || curRadioItem.getRadioType().equals("MY_RADIO_3")) {
                PlaylistDao dao = new PlaylistDao(appContext, TAG);
                dao.getInterruptedData(curRadioItem.getRadioId(), new JsonResultCallback() {
                    @Override
                    public void onResult(Object data) {
                        InterruptedData idata = (InterruptedData) data;
                        List<PlayItem> playItems = toPlayItems(idata.getDataList());
                        if (!ListUtils.isEmpty(playItems)) {
                            for (PlayItem item : playItems) {
                                item.setInterrupted(true);
                            }
                        }
                        PlayItemManager.getInstance(appContext).insertPlayItems(playItems);
                        curRadioItem.setPlayMode(1);
                    }

                    @Override
                    public void onError(int errCode) {
                        LOG.info("fetchInterrupedData error");
                    }
                });
            }
        }
    }

    /**
     * Asks the server for the audio next to the current play item. Type 0 puts the result at the
     * head of the queue through playNow, and any other type inserts it after the current item
     * through addPlayItem; either way it becomes current. itemListener is called without a null
     * check, so callers must pass one.
     */
    public void loadAdjacentAudio(final int type, final PlayItemManager.PlayItemInfoListener itemListener) {
        VolleyManager.getInstance(appContext).cancelAllRequest(TAG);
        PlayerRadioListItem raidoItem = getCurrentRadio();
        PlayItem playItem = PlayItemManager.getInstance(appContext).getCurrentPlayItem();
        if (raidoItem != null && playItem != null) {
            PlaylistDao dao = new PlaylistDao(appContext, TAG);
            dao.getPreOrNextAudio(raidoItem.getRadioId(), playItem.getAudioId(), type, new JsonResultCallback() {
                @Override
                public void onResult(Object data) {
                    PlayItem item = toPlayItem((AudioInfo) data);
                    // A null AudioInfo gives a null item, and then no callback is made.
                    if (item != null) {
                        if (type == 0) {
                            PlayItemManager.getInstance(appContext).playNow(item);
                        } else {
                            PlayItemManager.getInstance(appContext).addPlayItem(item);
                        }
                        itemListener.onItemChanged(item);
                    }
                }

                @Override
                public void onError(int errCode) {
                    LOG.error("fetchPreOrNextAudio error " + errCode);
                    itemListener.onNoItem();
                }
            });
        }
    }

    /**
     * Moves to the next radio. Past the end, the cursor is parked at size, so there is no current
     * radio, and the fetched radios that land at that index become current before the listener is
     * told. For example, with size 5 and cursor 4, the cursor becomes 5 and a fetch starts.
     * Otherwise the listener is told at once, listeners are notified only when one is given, and a
     * prefetch starts when fewer than 10 radios remain.
     */
    public synchronized void nextRadio(RadioItemReadyListener radioItemReadyListener) {
        currentIndex++;
        if (currentIndex > radioList.size() - 1) {
            currentIndex = radioList.size();
            fetchMoreRadios(radioItemReadyListener);
        } else {
            if (radioItemReadyListener != null) {
                radioItemReadyListener.onRadioItemReady();
                notifyListeners();
            }
            if (currentIndex + 10 > radioList.size()) {
                fetchMoreRadios(null);
            }
        }
    }

    /**
     * Uses its own tag, so TAG cancellations leave it running. Cancelling that tag first keeps
     * only the latest fetch pending.
     */
    public void fetchMoreRadios(final RadioItemReadyListener radioItemReadyListener) {
        VolleyManager.getInstance(appContext).cancelAllRequest("FETCH_MORE_RADIO_TAG");
        if (!allFetched) {
            MyRadioListDao dao = new MyRadioListDao(appContext, "FETCH_MORE_RADIO_TAG");
            int count = 10;
            dao.getMyRadioData(count, nextPageNum, new JsonResultCallback() {
                @Override
                public void onResult(Object data) {
                    myRadioData = (MyRadioData) data;
                    nextPageNum = myRadioData.getNextPage();
                    if (myRadioData != null && !ListUtils.isEmpty(myRadioData.getDataList())) {
                        // The user's own radios are converted with audio type 1, and recommended
                        // ones with type 2.
                        convertRawRadios(myRadioData.getDataList(), radioList, 1);
                        // On the last page or an empty page, allFetched is set and the method
                        // calls itself. That call takes the recommendation branch with the same
                        // listener, so the listener fires only after the recommended radios are
                        // appended.
                        if (myRadioData.getHaveNext() == 0) {
                            allFetched = true;
                            fetchMoreRadios(radioItemReadyListener);
                        } else {
                            if (radioItemReadyListener != null) {
                                radioItemReadyListener.onRadioItemReady();
                                notifyListeners();
                            }
                        }
                    } else {
                        allFetched = true;
                        fetchMoreRadios(radioItemReadyListener);
                    }
                }

                @Override
                public void onError(int errCode) {

                }
            });
        } else {
            MyRadioListDao dao = new MyRadioListDao(appContext, "FETCH_MORE_RADIO_TAG");
            dao.getRecommendAudio(new JsonResultCallback() {
                @Override
                public void onResult(Object data) {
                    RecommendRadioData rData = (RecommendRadioData) data;
                    // Each call with allFetched set appends another recommended batch to the end
                    // of the list.
                    convertRawRadios(rData.getDataList(), radioList, 2);
                    if (radioItemReadyListener != null) {
                        radioItemReadyListener.onRadioItemReady();
                        notifyListeners();
                    }
                }

                @Override
                public void onError(int errCode) {

                }
            });
        }
    }

    /**
     * Produces one entry for each input, in the same order.
     */
    private List<PlayItem> toPlayItems(List<AudioInfo> audioInfoList) {
        List<PlayItem> playItems = new ArrayList<>();
        for (AudioInfo audioInfo : audioInfoList) {
            playItems.add(toPlayItem(audioInfo));
        }
        return playItems;
    }

    /**
     * Converted items get position 0 and are marked as not offline; a null AudioInfo returns null.
     */
    private PlayItem toPlayItem(AudioInfo audioInfo) {
        PlayItem item = null;
        if (audioInfo != null) {
            item = PlayItem.fromAudioInfo(audioInfo);
            item.setPosition(0);
            item.setOffline(false);
        }
        return item;
    }

    public int getRadioCount() {
        return radioList.size();
    }

    public void addListener(PlayingRadioChangedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayingRadioChangedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes the manager's own list object and cursor to each listener.
     */
    public void notifyListeners() {
        for (PlayingRadioChangedListener listener : listeners) {
            listener.onPlayingRadioChanged(radioList, currentIndex);
        }
    }

    public void setAllFetched(boolean allFetched) {
        this.allFetched = allFetched;
    }

    public void setNextPageNum2(int nextPageNum) {
        this.nextPageNum = nextPageNum;
    }

    /**
     * Skips entries whose isOnline is 0. The type is stored as "MY_RADIO_" plus the raw type, so
     * raw "3" becomes "MY_RADIO_3", which loadPlaylist matches. Type "3" gets an empty play list,
     * so loadPlaylist fetches one, while other types take their embedded audio list.
     */
    public static synchronized void convertRawRadios(List<DataListItem> rawRadioList, List<PlayerRadioListItem> infoList, int audioType) {
        if (rawRadioList != null && infoList != null) {
            for (int i = 0; i < rawRadioList.size(); i++) {
                if (rawRadioList.get(i).getIsOnline() != 0) {
                    PlayerRadioListItem radio = new PlayerRadioListItem();
                    radio.setRadioId(rawRadioList.get(i).getRid());
                    radio.setRadioName(rawRadioList.get(i).getRname());
                    String picUrl = UrlUtil.replaceUrlSuffix("/550_550", rawRadioList.get(i).getPic());
                    radio.setPicUrl(picUrl);
                    radio.setRadioType("MY_RADIO_" + rawRadioList.get(i).getRtype());
                    List<PlayItem> playItems = new ArrayList<>();
                    if (!rawRadioList.get(i).getRtype().equals("3")) {
                        List<AudioListItem> rawList = rawRadioList.get(i).getAudioList();
                        for (int j = 0; j < rawList.size(); j++) {
                            PlayItem playItem = PlayItem.fromAudioInfo(rawList.get(j).getAudioInfo());
                            playItems.add(playItem);
                        }
                    }
                    radio.setPlayList(playItems);
                    // Both known types get generated mode 2, with play mode 1 for type "3" and 2
                    // for type "0". Any other type sets neither.
                    if (rawRadioList.get(i).getRtype().equals("3")) {
                        radio.setPlaylistGeneratedMode(2);
                        radio.setPlayMode(1);
                    } else if (rawRadioList.get(i).getRtype().equals("0")) {
                        radio.setPlaylistGeneratedMode(2);
                        radio.setPlayMode(2);
                    }
                    radio.setPlayItemType(audioType);
                    String radioId = String.valueOf(rawRadioList.get(i).getRid());
                    // Follow state from the server is stored only when none is recorded yet, so a
                    // state already held locally is kept.
                    if (!LikeFollowManager.getInstance().hasFollowState(radioId)) {
                        boolean isFollowed = rawRadioList.get(i).getIsFollowed() == 1;
                        LikeFollowManager.getInstance().setFollowed(radioId, isFollowed);
                    }
                    infoList.add(radio);
                }
            }
        }
    }

    /**
     * Each downloaded album becomes an offline radio of type "0" with play mode 1, and a null
     * album id gives radio id 0.
     */
    public static synchronized void convertDownloadedAlbums(List<DownloadAlbum> rawAlbumList, List<PlayerRadioListItem> infoList) {
        if (rawAlbumList != null && infoList != null) {
            for (int i = 0; i < rawAlbumList.size(); i++) {
                PlayerRadioListItem album = new PlayerRadioListItem();
                album.setIsOffline(true);
                album.setRadioType("0");
                String albumId = rawAlbumList.get(i).getAlbumId();
                album.setRadioId(albumId != null ? Long.parseLong(albumId) : 0L);
                album.setRadioName(rawAlbumList.get(i).getAlbumName());
                album.setPicUrl(rawAlbumList.get(i).getImageUrl());
                album.setPlaylistGeneratedMode(2);
                album.setPlayMode(1);
                List<PlayItem> playItems = new ArrayList<>();

                List<DownloadItem> rawPlaylist;
                // Albums flagged as type two take every downloaded item; other albums take only
                // their own items.
                if (rawAlbumList.get(i).isAlbumTypeTwo()) {
                    rawPlaylist = DownloadListManager.getInstance(appContext).getAllDownloadItems();
                } else {
                    rawPlaylist = DownloadListManager.getInstance(appContext).getAlbumItems(albumId);
                }
                for (int j = 0; j < rawPlaylist.size(); j++) {
                    PlayItem playItem = DownloadItem.toPlayItem(rawPlaylist.get(j).getPlayItem());
                    playItems.add(playItem);
                }

                album.setPlayList(playItems);
                infoList.add(album);
            }
        }
    }

    public interface PlaylistReadyListener {
        /**
         * startIndex is the play-queue position where playback should begin.
         */
        void onPlaylistReady(List<PlayItem> playlist, int startIndex);
    }

    public interface PlayingRadioChangedListener {
        void onPlayingRadioChanged(ArrayList<PlayerRadioListItem> radioList, int currentIndex);
    }

    public interface RadioItemReadyListener {
        void onRadioItemReady();
    }
}
