package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice the vision service sends back through VisionCallback; it carries no fields of its own.
 */
public class ErrorResult implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so createFromParcel reads nothing. A new field has to be added on both
     * sides together, or whatever follows in the parcel shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ErrorResult> CREATOR = new Creator<ErrorResult>() {
        @Override
        public ErrorResult createFromParcel(Parcel source) {
            return new ErrorResult();
        }

        @Override
        public ErrorResult[] newArray(int size) {
            return new ErrorResult[size];
        }
    };
}
