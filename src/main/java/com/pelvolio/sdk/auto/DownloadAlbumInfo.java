/*
 * Describes one offline album for the car plugin and crosses the process boundary as a Parcelable.
 * writeToParcel and the private Parcel constructor keep the fields in the same order, and plain
 * getters and setters fill and read the object on each side.
 */
package com.pelvolio.sdk.auto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A downloaded (offline) album as the car plugin sees it (WHAT_AUTOCLIENT_REQUEST_OFFALBUMS_SUCCESS).
 * Album type 2 is the "my music" album.
 */
public class DownloadAlbumInfo implements Parcelable {
    /**
     * The fields are protected, so subclasses can set them directly, but only these six are
     * written to the parcel.
     */
    protected String mAlbumId;
    protected String mAlbumName;
    protected int mAlbumType;
    protected int mHasPreloadedCount;
    protected String mImageUrl;
    protected int mTotalCount;

    public DownloadAlbumInfo() {
    }

    private DownloadAlbumInfo(Parcel in) {
        // Reads mirror writeToParcel: string, string, int, int, string, int. A change on one side
        // that the other lacks makes every later field read the wrong bytes.
        mAlbumId = in.readString();
        mAlbumName = in.readString();
        mAlbumType = in.readInt();
        mHasPreloadedCount = in.readInt();
        mImageUrl = in.readString();
        mTotalCount = in.readInt();
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public void setAlbumId(String albumId) {
        mAlbumId = albumId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public void setAlbumName(String albumName) {
        mAlbumName = albumName;
    }

    public int getAlbumType() {
        return mAlbumType;
    }

    public void setAlbumType(int albumType) {
        mAlbumType = albumType;
    }

    public int getHasPreloadedCount() {
        return mHasPreloadedCount;
    }

    public void setHasPreloadedCount(int hasPreloadedCount) {
        mHasPreloadedCount = hasPreloadedCount;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the answer is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAlbumId);
        dest.writeString(mAlbumName);
        dest.writeInt(mAlbumType);
        dest.writeInt(mHasPreloadedCount);
        dest.writeString(mImageUrl);
        dest.writeInt(mTotalCount);
    }

    /**
     * CREATOR must stay public, static and named so, because the Parcel code finds it by that name
     * when rebuilding an album.
     */
    public static final Parcelable.Creator<DownloadAlbumInfo> CREATOR = new Parcelable.Creator<DownloadAlbumInfo>() {
        @Override
        public DownloadAlbumInfo createFromParcel(Parcel source) {
            return new DownloadAlbumInfo(source);
        }

        @Override
        public DownloadAlbumInfo[] newArray(int size) {
            return new DownloadAlbumInfo[size];
        }
    };
}
