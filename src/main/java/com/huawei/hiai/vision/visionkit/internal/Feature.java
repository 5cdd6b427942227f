/*
 * Carries the engine type and parameter text for a vision request across a Parcel. The service's
 * stub rebuilds it from the bytes the caller's proxy wrote.
 */
package com.huawei.hiai.vision.visionkit.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The feature asked of the vision service: an engine type and its configuration as JSON text.
 */
public class Feature implements Parcelable {
    /**
     * Left unset, the type is 0 and the parameters null, and both cross the parcel in that state.
     */
    private int type;
    private String parameters;

    public Feature() {
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setParameters(String parameters) {
        this.parameters = parameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The type goes first and then the parameters; createFromParcel reads them in that same
        // order.
        dest.writeInt(type);
        dest.writeString(parameters);
    }

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            Feature feature = new Feature();
            // Fields are filled through the setters in write order; reading the string first would
            // misread both fields.
            feature.setType(source.readInt());
            feature.setParameters(source.readString());
            return feature;
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
}
