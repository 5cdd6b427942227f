/*
 * Target for Gson when a recognition result is parsed. Fields missing from the JSON keep their
 * null or zero defaults, and only the recognized text value has a getter.
 */
package com.huawei.hiai.vision.visionkit.config;

import android.graphics.Point;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.util.Reserved;

import java.util.List;

/**
 * 识别结果对象
 */
public class TextResult {

    @SerializedName("value")
    private String value = null;

    @SerializedName("blocks")
    private List<Object> blocks = null;

    @SerializedName("textRect")
    private Reserved textRect = null;

    @SerializedName("cornerPoints")
    private Point[] cornerPoints = null;

    @SerializedName("probability")
    private float probability = 0;

    public String getValue() {
        return value;
    }
}
