/*
 * Carries one radio's id, name, image and description between processes as a Parcelable.
 * writeToParcel writes the four fields in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must change together.
 */
package com.pelvolio.sdk.auto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One radio of the list sent to the car plugin (WHAT_AUTOCLIENT_REQUEST_RADIOLIST_SUCCESS).
 */
public class RadioInfo implements Parcelable {
    private long radioId;
    private String radioName;
    private String img;
    private String description;

    public RadioInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: the long first, then the
     * three strings; any mismatch would shift every later value.
     */
    private RadioInfo(Parcel in) {
        radioId = in.readLong();
        radioName = in.readString();
        img = in.readString();
        description = in.readString();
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

    public void setRaidoName(String radioName) {
        this.radioName = radioName;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        // Zero flags no special contents, such as file descriptors, among the written fields.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(radioId);
        dest.writeString(radioName);
        dest.writeString(img);
        dest.writeString(description);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances from a
     * parcel or bundle.
     */
    public static final Parcelable.Creator<RadioInfo> CREATOR = new Parcelable.Creator<RadioInfo>() {
        @Override
        public RadioInfo createFromParcel(Parcel source) {
            return new RadioInfo(source);
        }

        @Override
        public RadioInfo[] newArray(int size) {
            return new RadioInfo[size];
        }
    };
}
