/*
 * Wraps the vision service's answer as one string that crosses a Parcel and is rebuilt on the
 * other side.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the vision service answers for one annotation: the result as JSON text.
 */
public class AnnotateResult implements Parcelable {
    private String result;

    public AnnotateResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single string is the whole parcel body, so createFromParcel below must read exactly
        // one string.
        dest.writeString(result);
    }

    public static final Creator<AnnotateResult> CREATOR = new Creator<AnnotateResult>() {
        @Override
        public AnnotateResult createFromParcel(Parcel source) {
            // A null string written by writeToParcel reads back as null, so getResult may return
            // null.
            return new AnnotateResult(source.readString());
        }

        @Override
        public AnnotateResult[] newArray(int size) {
            return new AnnotateResult[size];
        }
    };
}
