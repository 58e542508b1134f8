/*
 * Parcelable description of a dialog, passed through a Parcel. It holds three button labels, a
 * message and one click listener per button; the listeners are sent as binders so the receiver can
 * call back into the sender. writeToParcel and the private Parcel constructor must keep the same
 * field order: the four strings, then the positive, neutral and negative listeners.
 */
package com.pelvolio.sdk.auto;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoDialogBuildInfo implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    public String posBtnName;
    public String nageBtnName;
    public String neuBtnName;
    public String message;
    public IAutoDialogOnClickListener mPosiListener;
    public IAutoDialogOnClickListener mNeutListener;
    public IAutoDialogOnClickListener mNageListener;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(posBtnName);
        dest.writeString(nageBtnName);
        dest.writeString(neuBtnName);
        dest.writeString(message);
        // A null listener is still written as a null binder, which keeps the number of slots fixed
        // so the reads in the constructor stay aligned.
        dest.writeStrongBinder(mPosiListener != null ? mPosiListener.asBinder() : null);
        dest.writeStrongBinder(mNeutListener != null ? mNeutListener.asBinder() : null);
        dest.writeStrongBinder(mNageListener != null ? mNageListener.asBinder() : null);
    }

    public AutoDialogBuildInfo() {
    }

    private AutoDialogBuildInfo(Parcel in) {
        this.posBtnName = in.readString();
        this.nageBtnName = in.readString();
        this.neuBtnName = in.readString();
        this.message = in.readString();
        // asInterface wraps the incoming binder, so a click on the receiving side reaches the
        // sender's listener.
        this.mPosiListener = IAutoDialogOnClickListener.Stub.asInterface(in.readStrongBinder());
        this.mNeutListener = IAutoDialogOnClickListener.Stub.asInterface(in.readStrongBinder());
        this.mNageListener = IAutoDialogOnClickListener.Stub.asInterface(in.readStrongBinder());
    }

    public static final Parcelable.Creator<AutoDialogBuildInfo> CREATOR = new Parcelable.Creator<AutoDialogBuildInfo>() {
        @Override
        public AutoDialogBuildInfo createFromParcel(Parcel source) {
            return new AutoDialogBuildInfo(source);
        }

        @Override
        public AutoDialogBuildInfo[] newArray(int size) {
            return new AutoDialogBuildInfo[size];
        }
    };
}
