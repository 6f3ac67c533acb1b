/*
 * Parcelable holder of a return code and a message that binder calls can carry between processes;
 * every read and write uses the same order, int first and then String.
 */
package com.mt.retail.platform.weigh;

import android.os.Parcel;
import android.os.Parcelable;

public class MtWeighResult implements Parcelable {
    private int mReturnCode;
    private String mMsg;

    public MtWeighResult() {
    }

    protected MtWeighResult(Parcel in) {
        mReturnCode = in.readInt();
        mMsg = in.readString();
    }

    /**
     * Fills an existing instance in place, which binder out-parameters need; the field order must
     * match writeToParcel and the Parcel constructor.
     */
    public void readFromParcel(Parcel in) {
        mReturnCode = in.readInt();
        mMsg = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mReturnCode);
        dest.writeString(mMsg);
    }

    /**
     * Zero because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    public static final Creator<MtWeighResult> CREATOR = new Creator<MtWeighResult>() {
        @Override
        public MtWeighResult createFromParcel(Parcel in) {
            return new MtWeighResult(in);
        }

        @Override
        public MtWeighResult[] newArray(int size) {
            return new MtWeighResult[size];
        }
    };

    public int getReturnCode() {
        return mReturnCode;
    }

    public void setReturnCode(int mReturnCode) {
        this.mReturnCode = mReturnCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }
}
