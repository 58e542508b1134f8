/*
 * Carries one audio between the server model, the player and other components. fromAudioInfo and
 * toAudioInfo convert it to and from AudioInfo, and the Parcelable methods let the item cross a
 * Bundle or a Binder. Besides the server fields, it keeps local state: the played position, the
 * offline file path with its flag, and the interrupted and living flags. PlayerService picks the
 * offline path or the play URL according to the offline flag, and it seeks to the stored position
 * once the item is prepared.
 */
package com.beltevel.myradio.pelvolio.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.beltevel.myradio.pelvolio.dao.model.AudioInfo;

/**
 * One playable audio as the player, the play queue and the history see it. PlayerService writes
 * the played position (ms) back into the item while it plays.
 */
public class PlayItem implements Parcelable {

    private long audioId;
    private String audioName;
    private long albumId;
    private String albumName;
    private String albumPic;
    /**
     * Set only through setAudioPic, since neither conversion fills it; the parcel does carry it.
     */
    private String audioPic;
    private String playUrl;
    /**
     * The local file played instead of playUrl when offline is true.
     */
    private String offlinePlayUrl;
    private int duration;
    /**
     * The played position in ms. PlayerService updates it on each progress tick, on seek and at
     * completion.
     */
    private int position;
    private long orderNum;
    private String shareUrl;
    private int likedState;
    private long categoryId;
    private String host;
    private boolean offline;
    private boolean interrupted;
    /**
     * There is no setter, so only the parcel creator assigns this field.
     */
    private boolean living;

    /**
     * Empty constructor used by both conversions and by the parcel creator, which fill in the
     * fields afterwards.
     */
    public PlayItem() {
    }

    /**
     * Returns null for a null audioInfo.
     */
    public static PlayItem fromAudioInfo(AudioInfo audioInfo) {
        if (audioInfo == null) {
            return null;
        }
        PlayItem item = new PlayItem();
        item.setAudioId(audioInfo.getAudioId());
        item.setAudioName(audioInfo.getAudioName());
        item.setAlbumId(audioInfo.getAlbumId());
        item.setAlbumName(audioInfo.getAlbumName());
        item.setAlbumPic(audioInfo.getAlbumPic());
        // Only playUrl is taken and mp3PlayUrl is not copied; offline, position and the local
        // flags keep their defaults.
        item.setPlayUrl(audioInfo.getPlayUrl());
        // Duration and isLiked are longs in AudioInfo and are narrowed to int here, while orderNum
        // is widened from int to long.
        item.setDuration((int) audioInfo.getDuration());
        item.setOrderNum(audioInfo.getOrderNum());
        item.setShareUrl(audioInfo.getShareUrl());
        item.setLikedState((int) audioInfo.getIsLiked());
        item.setCategoryId(audioInfo.getCategoryId());
        item.setHost(audioInfo.getHosts());
        return item;
    }

    /**
     * Returns null for a null item.
     */
    public static AudioInfo toAudioInfo(PlayItem item) {
        if (item == null) {
            return null;
        }
        AudioInfo audioInfo = new AudioInfo();
        audioInfo.setAudioId(item.getAudioId());
        audioInfo.setAudioName(item.getAudioName());
        audioInfo.setAlbumId(item.getAlbumId());
        audioInfo.setAlbumName(item.getAlbumName());
        audioInfo.setAlbumPic(item.getAlbumPic());
        audioInfo.setPlayUrl(item.getPlayUrl());
        // Duration is widened back to long and orderNum is narrowed back to int, so values that
        // came from an AudioInfo come through unchanged.
        audioInfo.setDuration(item.getDuration());
        audioInfo.setOrderNum((int) item.getOrderNum());
        audioInfo.setShareUrl(item.getShareUrl());
        audioInfo.setIsLiked(item.getLikedState());
        // Reads the fields directly because PlayItem has no getters for categoryId and host.
        // audioPic, offlinePlayUrl, position and the flags have no AudioInfo counterpart and are
        // lost.
        audioInfo.setCategoryId(item.categoryId);
        audioInfo.setHosts(item.host);
        return audioInfo;
    }

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumPic() {
        return albumPic;
    }

    public void setAlbumPic(String albumPic) {
        this.albumPic = albumPic;
    }

    public void setAudioPic(String audioPic) {
        this.audioPic = audioPic;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getOfflinePlayUrl() {
        return offlinePlayUrl;
    }

    public void setOfflinePlayUrl(String offlinePlayUrl) {
        this.offlinePlayUrl = offlinePlayUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Played position in ms.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(long orderNum) {
        this.orderNum = orderNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * 1 when the user liked the audio.
     */
    public int getLikedState() {
        return likedState;
    }

    public void setLikedState(int likedState) {
        this.likedState = likedState;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isLiving() {
        return living;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order, and createFromParcel reads them back in that same
        // order. Adding, removing or reordering a field means changing both methods together;
        // otherwise every later value is read into the wrong field.
        dest.writeLong(audioId);
        dest.writeString(audioName);
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeString(albumPic);
        dest.writeString(audioPic);
        dest.writeString(playUrl);
        dest.writeString(offlinePlayUrl);
        dest.writeInt(duration);
        dest.writeInt(position);
        dest.writeLong(orderNum);
        dest.writeString(shareUrl);
        dest.writeInt(likedState);
        dest.writeLong(categoryId);
        dest.writeString(host);
        // Booleans are written as 1 or 0, and they are read back as true only for 1.
        dest.writeInt(offline ? 1 : 0);
        dest.writeInt(interrupted ? 1 : 0);
        dest.writeInt(living ? 1 : 0);
    }

    public static final Creator<PlayItem> CREATOR = new Creator<PlayItem>() {
        @Override
        public PlayItem createFromParcel(Parcel in) {
            // Assigns fields directly, which also restores living, a field with no setter.
            PlayItem item = new PlayItem();
            item.audioId = in.readLong();
            item.audioName = in.readString();
            item.albumId = in.readLong();
            item.albumName = in.readString();
            item.albumPic = in.readString();
            item.audioPic = in.readString();
            item.playUrl = in.readString();
            item.offlinePlayUrl = in.readString();
            item.duration = in.readInt();
            item.position = in.readInt();
            item.orderNum = in.readLong();
            item.shareUrl = in.readString();
            item.likedState = in.readInt();
            item.categoryId = in.readLong();
            item.host = in.readString();
            item.offline = in.readInt() == 1;
            item.interrupted = in.readInt() == 1;
            item.living = in.readInt() == 1;
            return item;
        }

        @Override
        public PlayItem[] newArray(int size) {
            // Parcel uses this to size arrays of items; the slots start out null.
            return new PlayItem[size];
        }
    };
}
