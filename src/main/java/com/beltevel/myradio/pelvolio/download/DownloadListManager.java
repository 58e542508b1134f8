/*
 * Keeps the download queue as an in-memory DownloadItemStore keyed by audio id, mirrored by rows
 * in DownloadDbManager. On first construction it loads the unfinished rows, takes each one's
 * downloaded size from its local file, and demotes running or pending items to paused. Adds,
 * removals and status changes write both the store and the database. pollNextItem hands out one
 * pending item at a time, marking it running, and only when nothing in the store is running. Album
 * and downloaded-program queries read the database directly, and the public instance methods are
 * synchronized on the singleton, so changes from callbacks and from callers are serialized.
 */
package com.beltevel.myradio.pelvolio.download;

import android.content.Context;
import android.text.TextUtils;

import com.beltevel.myradio.pelvolio.download.db.DownloadDbManager;
import com.beltevel.myradio.pelvolio.download.model.DownloadAlbum;
import com.beltevel.myradio.pelvolio.download.model.DownloadItem;
import com.beltevel.myradio.pelvolio.download.model.DownloadItemStore;
import com.beltevel.myradio.pelvolio.download.model.DownloadStatus;
import com.beltevel.myradio.pelvolio.util.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Download status values: 1 waiting, 2 downloading, 3 paused, 256 finished
public class DownloadListManager {

    private static final Logger logger = LoggerFactory.getLogger(DownloadListManager.class);
    public static final String TAG = DownloadListManager.class.getSimpleName();
    /**
     * Double-checked singleton: volatile makes the fully built instance visible to threads that
     * skip the lock.
     */
    private static volatile DownloadListManager instance;
    private Context context;
    private DownloadDbManager dbManager;

    /**
     * Cache of queue items by audio id; addProgram and removeProgram keep it in step with the
     * database, and the scheduling queries (running count, pending lookup) read only this cache.
     */
    private DownloadItemStore itemStore;

    /**
     * The context from the first call is kept for the life of the instance; later calls ignore
     * their argument.
     */
    public static DownloadListManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadListManager.class) {
                if (instance == null) {
                    instance = new DownloadListManager(context);
                }
            }
        }
        return instance;
    }

    private DownloadListManager(Context context) {
        logger.info("----- init DownloadListManager");
        itemStore = new DownloadItemStore();
        this.context = context;
        dbManager = DownloadDbManager.getInstance(this.context);

        // Loading runs inside the constructor, so the first getInstance pays for the database
        // read; since putAll comes last, a failure before it leaves the store empty.
        loadDownloads();
    }

    private void loadDownloads() {
        try {
            restoreDownloadList();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void restoreDownloadList() throws Throwable {
        List<DownloadItem> downloadingList = dbManager.getUnfinishedPrograms();
        for (DownloadItem item : downloadingList) {
            // Downloaded size comes from the file on disk rather than the stored value, because
            // DownloadManager2 keeps progress only in memory and never persists it.
            item.setDownloadedSize(DownloadUtils.getLocalFileSize(item.getPlayUrl()));
            // A leftover running status would make pollNextItem's running-count check return null
            // on every call, so running items are paused; pending ones are paused too and wait for
            // an explicit start.
            if (item.getDownloadStatus() == DownloadStatus.STATUS_RUNNING
                    || item.getDownloadStatus() == DownloadStatus.STATUS_PENDING) {
                item.setDownloadStatus(DownloadStatus.STATUS_PAUSE);
                setItemStatus(item, DownloadStatus.STATUS_PAUSE);
            }
        }
        // Items enter the cache only after their statuses are fixed, so cache and rows start out
        // agreeing.
        itemStore.putAll(downloadingList);
    }

    // ------------------------------------items operations---------------------------------------
    public synchronized boolean addProgram(DownloadItem programItem) {
        boolean result = false;
        if (programItem != null) {
            try {
                String audioId = programItem.getPlayItem().getAudioId();
                // Duplicates are checked against the database, not the cache, so an id that is
                // already saved is rejected with false.
                if (dbManager.containsProgram(audioId)) {
                    return result;
                }
                // The cache is written before the database; if saveProgram throws, the item stays
                // cached while false is returned.
                itemStore.put(audioId, programItem);
                dbManager.saveProgram(programItem);
                result = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    public synchronized boolean hasItem(String audioId) {
        boolean rst = false;
        try {
            if (!TextUtils.isEmpty(audioId)) {
                DownloadItem item = itemStore.get(audioId);
                if (item != null) {
                    rst = true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rst;
    }
    public synchronized boolean addPrograms(List<DownloadItem> programItems) {
        boolean result = false;
        if (!ListUtils.isEmpty(programItems)) {
            for (DownloadItem item : programItems) {
                // |= keeps looping after a failure, so every item is tried; the result is true if
                // at least one was added, e.g. [new, duplicate] gives false|true|false = true.
                result |= addProgram(item);
            }
        }
        return result;
    }

    public synchronized void removeProgram(String audioId) {
        if (!TextUtils.isEmpty(audioId)) {
            try {
                if (dbManager.containsProgram(audioId)) {
                    // The row is read before it is deleted because deleteLocalFile needs its
                    // offline path; the cache entry is dropped even when no row exists.
                    DownloadItem program = dbManager.getProgramByAudioId(audioId);
                    deleteLocalFile(program);
                    dbManager.deleteProgram(audioId);
                }
                itemStore.remove(audioId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void removePrograms(List<String> programItems) {
        if (!ListUtils.isEmpty(programItems)) {
            for (String item : programItems) {
                removeProgram(item);
            }
        }
    }

    public synchronized List<DownloadItem> getItems() {
        return itemStore.getNotFailed();
    }

    public synchronized int getItemCount() {
        return getItems().size();
    }

    public synchronized List<DownloadItem> getFinishedItems() {
        return itemStore.getFailed();
    }

    public synchronized int getFinishedCount() {
        return getFinishedItems().size();
    }

    /**
     * Items that are null, have an invalid play item or are already finished keep their status.
     */
    public synchronized void updateAllStatus(int status) {
        List<DownloadItem> list = itemStore.getAll();
        if (!ListUtils.isEmpty(list)) {
            for (DownloadItem downloadingItem : list) {
                if (downloadingItem != null && !downloadingItem.isPlayItemInvalid() &&
                        downloadingItem.getDownloadStatus() != DownloadStatus.STATUS_FINISHED) {
                    // Status 1 (waiting) leaves the running item running, so starting everything
                    // does not restart the current download; any other status, such as 3 for
                    // pause-all, also applies to the running item.
                    if (status == 1 &&
                            downloadingItem.getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
                        // an item that is already downloading is left as it is
                    } else {
                        setItemStatus(downloadingItem, status);
                        downloadingItem.setDownloadStatus(status);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the status was written; it returns false when the row already holds
     * that status, when the cached copy is finished, or when any step throws. The row read from
     * the database is what gets written back, and the cached item, if any, is updated separately.
     */
    public synchronized boolean updateStatus(String audioId, int status) {
        boolean result = false;
        try {
            DownloadItem program = dbManager.getProgramByAudioId(audioId);
            if (program.getDownloadStatus() == status) {
                return result;
            }
            DownloadItem downloadingItem = itemStore.get(audioId);
            if (downloadingItem != null) {
                if (downloadingItem.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
                    return result;
                }
                downloadingItem.setDownloadStatus(status);
            }
            setItemStatus(program, status);
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Enforces one download at a time: while any cached item is running it returns null, e.g.
     * [running, pending] gives null. Otherwise the item from findFirstPending is marked running in
     * memory and in the database, then returned.
     */
    public synchronized DownloadItem pollNextItem() {
        DownloadItem cadidate = null;
        if (itemStore.countByStatus(DownloadStatus.STATUS_RUNNING) > 0) {
            return cadidate;
        }
        cadidate = itemStore.findFirstPending();
        if (cadidate != null) {
            setItemStatus(cadidate, DownloadStatus.STATUS_RUNNING);
        }
        return cadidate;
    }

    /**
     * Sets the status on the given object and persists it through updateItem, whose failures are
     * only printed.
     */
    private void setItemStatus(DownloadItem playItem, int status) {
        playItem.setDownloadStatus(status);
        updateItem(playItem);
    }

    /**
     * Static and locked on the class, not the instance. It returns null, not an empty list, when
     * there are no albums. A type-two album contributes every downloaded music program; other
     * albums contribute their own downloaded programs.
     */
    public static synchronized List<DownloadItem> getAllDownloadList(Context context) {
        List<DownloadItem> allDownloadlist;
        List<DownloadAlbum> albumList = DownloadListManager.getInstance(context).getAlbums();
        if (albumList == null || albumList.size() == 0) {
            return null;
        }
        allDownloadlist = new ArrayList<>();
        for (int i = 0; i < albumList.size(); i++) {
            String albumId = albumList.get(i).getAlbumId();
            List<DownloadItem> downloadList;
            if (albumList.get(i).isAlbumTypeTwo()) {
                downloadList = DownloadListManager.getInstance(context).getAllDownloadItems();
            } else {
                downloadList = DownloadListManager.getInstance(context).getAlbumItems(albumId);
            }
            allDownloadlist.addAll(downloadList);
        }
        return allDownloadlist;
    }

    public synchronized void updateItem(DownloadItem playItem) {
        if (playItem != null) {
            try {
                dbManager.updateProgram(playItem);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the file at the offline play URL is removed, and the result of delete is ignored;
     * nothing happens without an audio id or a path.
     */
    public synchronized void deleteLocalFile(DownloadItem audio) {
        if (audio != null && !TextUtils.isEmpty(audio.getAudioId())) {
            String filePath = audio.getPlayItem().getOfflinePlayUrl();
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * An exception yields an empty list; otherwise the database's result is returned as is.
     */
    public synchronized List<DownloadAlbum> getAlbums() {
        List<DownloadAlbum> albumList = new LinkedList<>();
        try {
            albumList = dbManager.getAlbums();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return albumList;
    }

    public synchronized List<DownloadItem> getAlbumItems(String albumId) {
        List<DownloadItem> programList = new LinkedList<>();
        if (TextUtils.isEmpty(albumId)) {
            return programList;
        }
        try {
            programList = dbManager.getDownloadedProgramsByAlbum(albumId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return programList;
    }

    public synchronized List<DownloadItem> getAllDownloadItems() {
        List<DownloadItem> programList = new LinkedList<>();
        try {
            programList =  dbManager.getDownloadedMusicPrograms();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return programList;
    }
}
