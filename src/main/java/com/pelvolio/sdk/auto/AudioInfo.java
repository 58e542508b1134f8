/*
 * Carries one audio item's fields between processes as a Parcelable. Setters fill it on the
 * sending side, and writeToParcel flattens the fields. On the receiving side, CREATOR rebuilds a
 * copy through the private Parcel constructor. The parcel holds only values in a fixed order, with
 * no field names, so both sides must use this same class definition.
 */
package com.pelvolio.sdk.auto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The audio sent to the car plugin: the playing item (KEY_AUDIOINFO) or one downloaded item of
 * an offline album (WHAT_AUTOCLIENT_REQUEST_OFFITEMS_SUCCESS).
 */
public class AudioInfo implements Parcelable {
    private long audioId;
    private String audioName;
    private long duration;
    private String albumName;
    private long position;
    private long radioId;
    private String radioName;
    private String mHost;
    private int mOrderNum;
    private String mPicUrl;

    public AudioInfo() {
    }

    private AudioInfo(Parcel in) {
        // Reads must follow exactly the order and types of writeToParcel: long, string, long,
        // string, long, long, string, string, int, string. Moving or retyping one field shifts
        // every later read.
        audioId = in.readLong();
        audioName = in.readString();
        duration = in.readLong();
        albumName = in.readString();
        position = in.readLong();
        radioId = in.readLong();
        radioName = in.readString();
        mHost = in.readString();
        mOrderNum = in.readInt();
        mPicUrl = in.readString();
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

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public long getRadioId() {
        return radioId;
    }

    public void setRadioId(long radioId) {
        this.radioId = radioId;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public void setmHost(String mHost) {
        this.mHost = mHost;
    }

    public void setmOrderNum(int mOrderNum) {
        this.mOrderNum = mOrderNum;
    }

    public void setmPicUrl(String mPicUrl) {
        this.mPicUrl = mPicUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be added at the same position in the Parcel constructor.
        dest.writeLong(audioId);
        dest.writeString(audioName);
        dest.writeLong(duration);
        dest.writeString(albumName);
        dest.writeLong(position);
        dest.writeLong(radioId);
        dest.writeString(radioName);
        dest.writeString(mHost);
        dest.writeInt(mOrderNum);
        dest.writeString(mPicUrl);
    }

    /**
     * Android finds this field by the name CREATOR when unparcelling, so it must keep that name
     * and stay public and static.
     */
    public static final Parcelable.Creator<AudioInfo> CREATOR = new Parcelable.Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel source) {
            return new AudioInfo(source);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
