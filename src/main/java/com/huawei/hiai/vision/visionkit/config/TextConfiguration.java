/*
 * Holds text detection settings whose fields carry Gson serialized names, so the object maps to
 * JSON keys such as engine_type and roi. The setters for engine type and region check their input.
 * When they reject it, they log a warning, return false and keep the earlier value. Width and
 * height are stored unchecked.
 */
package com.huawei.hiai.vision.visionkit.config;

import android.graphics.Rect;

import com.google.gson.annotations.SerializedName;
import com.huawei.hiai.vision.visionkit.util.Logger;

/**
 * Text detection settings, with NN as the default engine type.
 */
public class TextConfiguration {


    public final static int ENGINE_TYPE_NN = 0x30001;
    public final static int ENGINE_TYPE_CLOUD = 0x30003;
    public final static int ENGINE_TYPE_VISION = 0x30002;
    public final static int LEVEL_TEXT = 1;

    @SerializedName("level")
    private int level = LEVEL_TEXT;

    @SerializedName("engine_type")
    protected int engineType;

    @SerializedName("roi")
    private Rect roi = null;

    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public TextConfiguration() {
        engineType = ENGINE_TYPE_NN;
    }

    public Rect getRoi() {
        return roi;
    }

    /**
     * Accepts only the three ENGINE_TYPE constants; any other value keeps the current type, which
     * is NN from the constructor by default.
     */
    public boolean setEngineType(int engineType) {
        if (engineType != ENGINE_TYPE_NN && engineType != ENGINE_TYPE_VISION && engineType != ENGINE_TYPE_CLOUD) {
            Logger.warn("TextConfiguration", "engineType is invalid.");
            return false;
        }
        this.engineType = engineType;
        return true;
    }

    // the roi is the region to detect; null is accepted.
    public boolean setRoi(Rect roi) {
        if (roi != null) {
            // Needs non-negative left and top and a positive width and height: Rect(10, 10, 10,
            // 50) fails because right equals left, while Rect(0, 0, 100, 50) passes.
            if (roi.left < 0 || roi.right <= roi.left || roi.top < 0 || roi.bottom <= roi.top) {
                Logger.warn("TextConfiguration", "roi is invalid.");
                return false;
            }
        }
        this.roi = roi;
        return true;
    }

    public int getEngineType() {
        return this.engineType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
