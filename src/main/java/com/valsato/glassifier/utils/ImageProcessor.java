/*
 * Applies OpenCV filters to image Mats and lists seven modes in parallel arrays, where one index
 * gives a mode's code, title color, icon and title. Contrast and negation change the given Mat in
 * place. The two threshold methods read a separate gray Mat, write into rgba and release gray.
 */
package com.valsato.glassifier.utils;

import com.valsato.glassifier.R;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class ImageProcessor {
    private static Scalar blue = new Scalar(255.0d, 255.0d, 0.0d);
    private static Scalar red = new Scalar(0.0d, 0.0d, 255.0d);
    public static final int[] modeCodes = new int[]{11, 17, 16, 12, 13, 14, 15};
    public static final int[] modeColors = new int[]{R.color.mainMenuWhite, R.color.mainMenuWhite, R.color.mainMenuWhite, R.color.mainMenuWhite, R.color.mainMenuBlack, R.color.mainMenuOrange, R.color.mainMenuBlue};
    public static final int[] modeIcons = new int[]{R.mipmap.mode_normal, R.mipmap.mode_enhance, R.mipmap.mode_negative, R.mipmap.mode_black, R.mipmap.mode_white, R.mipmap.mode_blue, R.mipmap.mode_yellow};
    public static final int[] modeTitles = new int[]{R.string.mode_normal, R.string.mode_enhance, R.string.mode_negative, R.string.mode_blackwhite, R.string.mode_whiteblack, R.string.mode_blueyellow, R.string.mode_yellowblue};

    public static void enhanceContrast(Mat src) {
        // Multiplies each value by 1.5, subtracts 40 and clamps the result to the type's range;
        // for an 8-bit Mat, 100 becomes 110, 200 becomes 255 and 20 becomes 0.
        src.convertTo(src, src.type(), 1.5d, -40.0d);
    }

    /**
     * Paints rgba red everywhere, then blue where gray passes the threshold at 125. gray is
     * released here, so the caller must not use it again.
     */
    public static void thresholdBlend(Mat rgba, Mat gray, int mode) {
        Mat mask = new Mat();
        Imgproc.threshold(gray, mask, 125.0d, 255.0d, mode);
        rgba.setTo(red);
        rgba.setTo(blue, mask);
        mask.release();
        gray.release();
    }

    public static void negate(Mat mat) {
        Mat noMask = new Mat();
        // bitwise_not reads from a clone so that source and destination differ, and the empty mask
        // inverts every element; in 8-bit, 30 becomes 225.
        Mat copy = mat.clone();
        Core.bitwise_not(copy, mat, noMask);
        noMask.release();
        copy.release();
    }

    /**
     * Writes the thresholded gray into rgba and releases gray.
     */
    public static void threshold(Mat rgba, Mat gray, int mode) {
        Imgproc.threshold(gray, rgba, 125.0d, 255.0d, mode);
        gray.release();
    }
}
