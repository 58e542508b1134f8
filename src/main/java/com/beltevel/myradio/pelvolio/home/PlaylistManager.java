package com.beltevel.myradio.pelvolio.home;

import android.content.Context;

import com.beltevel.myradio.pelvolio.mediaplayer.PlayItem;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one shared ordered play queue plus a cursor on the current item. Callers insert items
 * relative to the cursor, read the current item, and step forward or back, with the step methods
 * reporting through OnPlayItemInfoListener. Mutators and the getter synchronize on the instance.
 */
public class PlaylistManager {
    private final static Logger logger = LoggerFactory.getLogger(PlaylistManager.class);

    /**
     * Ready receives the item the cursor moved onto; unavailable means the cursor hit an end and
     * was clamped.
     */
    public interface OnPlayItemInfoListener {
        public void onPlayItemReady(PlayItem playItem);

        public void onPlayItemUnavailable();

    }

    private static volatile PlaylistManager mPlayListManager;

    private ArrayList<PlayItem> mPlayList = new ArrayList<PlayItem>();

    /**
     * Index of the current item; becomes -1 if increaseIndex runs on an empty list.
     */
    private int mCurPosition = 0;
    private Context mContext;

    public static PlaylistManager getInstance(Context context) {
        if (mPlayListManager == null) {
            synchronized (PlaylistManager.class) {
                if (mPlayListManager == null) {
                    mPlayListManager = new PlaylistManager(context);
                }
            }
        }
        return mPlayListManager;
    }

    private PlaylistManager(Context context) {
        mContext = context;
    }


    /**
     * Puts the item right after the current one and makes it current: with [A,B,C] and cursor 0,
     * the cursor becomes 1 and the list [A,X,B,C]; with cursor 2 it becomes 3, equal to the size,
     * so X is appended.
     */
    public synchronized void insertPlayItem(PlayItem playItem) {
        if (mPlayList.size() == 0) {
            mPlayList.add(playItem);
        } else {
            mCurPosition++;
            if (mCurPosition == mPlayList.size()) {
                mPlayList.add(playItem);
            } else {

                mPlayList.add(mCurPosition, playItem);
            }
        }
    }

    /**
     * The new item becomes both first and current; the rest shift right.
     */
    public synchronized void insertPlayItemAtHead(PlayItem playItem) {
        mCurPosition = 0;
        if (mPlayList.size() == 0) {
            mPlayList.add(playItem);
        } else {

            mPlayList.add(mCurPosition, playItem);

        }
    }

    /**
     * Queues items after the current one without moving the cursor: with [A,B,C] and cursor 1 they
     * go in at index 2, ahead of C.
     */
    public synchronized void insertPlaylist(List<PlayItem> playList) {
        if (playList == null || playList.isEmpty()) {
            return;
        }
        if (mPlayList.isEmpty()) {
            mPlayList.addAll(playList);
        } else {

            if(mCurPosition == mPlayList.size()-1){
                mPlayList.addAll(playList);
            }else {
                mPlayList.addAll(mCurPosition + 1, playList);
            }
        }
    }

    public synchronized void addPlaylist(List<PlayItem> playList) {
        mPlayList.addAll(playList);
    }

    private void printPlaylist(List<PlayItem> playList) {
        if (logger.isInfoEnabled()) {
            logger.info("printPlaylist start ******************************************");
            for (int i = 0; i < playList.size(); ++i) {
                logger.info("printPlaylist {}:{}", i, playList.get(i).getAudioName());
            }
            logger.info("printPlaylist end ******************************************");
        }
    }

    public synchronized void clearPlayList() {
        mPlayList.clear();
        // Reset so the next insert starts at index 0.
        mCurPosition = 0;
    }
    public boolean isPlaylistEmpty() {
        return mPlayList.isEmpty();
    }

    public synchronized PlayItem getCurPlayItem() {
        // Yields null instead of throwing when the cursor is out of range, including on an empty
        // list.
        return  (mCurPosition >=0 && mCurPosition < mPlayList.size() ? mPlayList.get(mCurPosition): null);
    }


    public PlayItem preloadNextPlayItem() {
        return null;
    }

    public synchronized void increaseIndex(OnPlayItemInfoListener listener) {
        // True when already on the last item; the cursor is clamped to the last index.
        if (mCurPosition + 1 > mPlayList.size() - 1) {
            mCurPosition = mPlayList.size() - 1;
            if (listener != null) {
                listener.onPlayItemUnavailable();
            }
        } else {
            mCurPosition++;
            if (listener != null) {
                listener.onPlayItemReady(mPlayList.get(mCurPosition));
            }
        }
    }

    public synchronized void decreaseIndex(OnPlayItemInfoListener listener) {
        // At the head the cursor stays at 0 and no item is delivered.
        if (mCurPosition - 1 < 0) {
            mCurPosition = 0;
            if (listener != null) {
                listener.onPlayItemUnavailable();
            }
        } else {
            mCurPosition--;
            if (listener != null) {
                listener.onPlayItemReady(mPlayList.get(mCurPosition));
            }
        }
    }

    public boolean isCurPlaylistFinished() {
        // True for an empty list with cursor 0; otherwise the step and insert methods keep the
        // cursor below the size.
        return mCurPosition >= mPlayList.size();
    }

}
