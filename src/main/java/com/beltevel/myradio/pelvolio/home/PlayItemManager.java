/*
 * Holds one shared in-memory queue of PlayItem objects and a cursor into it. Most insertions are
 * placed relative to the cursor, and next/previous moves report their result through
 * PlayItemInfoListener. Every method that changes the queue is synchronized on the single
 * instance, so the list and the cursor change together. The Context from the first getInstance
 * call is the one kept, and later calls ignore theirs.
 */
package com.beltevel.myradio.pelvolio.home;

import android.content.Context;

import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayItemManager {
    private static volatile PlayItemManager instance;
    private ArrayList<PlayItem> playItems;
    private int currentIndex;
    private Context context;

    private static final Logger LOG = LoggerFactory.getLogger(PlayItemManager.class);

    private PlayItemManager(Context context) {
        playItems = new ArrayList<>();
        currentIndex = 0;
        this.context = context;
    }

    /**
     * Double-checked locking: the volatile field lets a thread that skips the lock see a fully
     * built instance.
     */
    public static PlayItemManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayItemManager.class) {
                if (instance == null) {
                    instance = new PlayItemManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The cursor moves forward one step and the item goes in at that spot, so it becomes current
     * right after the old current item. For example, with size 3 and cursor 1, the cursor becomes
     * 2, the item is inserted at 2, and the old item 2 shifts to 3. On an empty list the item goes
     * in at 0 and the cursor stays 0.
     */
    public synchronized void addPlayItem(PlayItem item) {
        if (playItems.size() == 0) {
            playItems.add(item);
        } else {
            currentIndex++;
            if (currentIndex == playItems.size()) {
                playItems.add(item);
            } else {
                playItems.add(currentIndex, item);
            }
        }
    }

    /**
     * Resets the cursor to 0 and puts the item at the head, so it becomes current while the queued
     * items stay behind it.
     */
    public synchronized void playNow(PlayItem item) {
        currentIndex = 0;
        if (playItems.size() == 0) {
            playItems.add(item);
        } else {
            playItems.add(currentIndex, item);
        }
    }

    /**
     * Inserts the batch directly after the current item without moving the cursor, so it plays
     * next. Null or empty input is ignored. When the cursor is on the last item, the batch is
     * appended.
     */
    public synchronized void insertPlayItems(List<PlayItem> items) {
        if (items != null && !items.isEmpty()) {
            if (playItems.isEmpty()) {
                playItems.addAll(items);
            } else {
                if (currentIndex == playItems.size() - 1) {
                    playItems.addAll(items);
                } else {
                    playItems.addAll(currentIndex + 1, items);
                }
            }
        }
    }

    /**
     * Adds at the tail and leaves the cursor where it is.
     */
    public synchronized void appendPlayItems(List<PlayItem> items) {
        playItems.addAll(items);
    }

    public synchronized void clearPlaylist() {
        playItems.clear();
        currentIndex = 0;
    }

    /**
     * Returns null rather than throwing when the cursor is outside the list, for example on an
     * empty list or after an out-of-range setCurrentIndex.
     */
    public synchronized PlayItem getCurrentPlayItem() {
        if (currentIndex >= 0 && currentIndex < playItems.size()) {
            return playItems.get(currentIndex);
        } else {
            return null;
        }
    }

    /**
     * Stores the index exactly as given; getCurrentPlayItem copes with out-of-range values by
     * returning null.
     */
    public synchronized void setCurrentIndex(int index) {
        this.currentIndex = index;
    }

    public synchronized void playNextItem(PlayItemInfoListener listener) {
        // At the end of the list the cursor is held on the last index (or -1 on an empty list,
        // since size - 1 is -1) and onNoItem fires. For example, with size 3 and cursor 2, the
        // check 3 > 2 keeps the cursor at 2.
        if (currentIndex + 1 > playItems.size() - 1) {
            currentIndex = playItems.size() - 1;
            if (listener != null) {
                listener.onNoItem();
            }
        } else {
            currentIndex++;
            if (listener != null) {
                listener.onItemChanged(playItems.get(currentIndex));
            }
        }
    }

    public synchronized void playPreviousItem(PlayItemInfoListener listener) {
        // The same rule at the head: the cursor is held at 0 and onNoItem fires instead of moving
        // below the first item.
        if (currentIndex - 1 < 0) {
            currentIndex = 0;
            if (listener != null) {
                listener.onNoItem();
            }
        } else {
            currentIndex--;
            if (listener != null) {
                listener.onItemChanged(playItems.get(currentIndex));
            }
        }
    }

    public interface PlayItemInfoListener {
        void onNoItem();
        void onItemChanged(PlayItem item);
    }
}
