/*
 * Stand-in for OpenCV's org.opencv.android.Utils, compiled with the tests and ahead of the AAR's
 * class on their classpath: the AAR's bitmapToMat / matToBitmap call natives that only Android
 * builds of OpenCV have. These copy an ARGB_8888 bitmap's RGBA bytes to and from a Mat in Java;
 * like the natives, they write into the bitmap's pixels whether or not it is mutable.
 */
package org.opencv.android;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Utils {

    /** Fills mat with the bitmap's pixels as CV_8UC4 RGBA. */
    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        // This stub ignores unPremultiplyAlpha, and premultiplyAlpha below; OpenCV
        // un-premultiplies or premultiplies alpha when they are true.
        ByteBuffer rgba = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(rgba);
        mat.create(bmp.getHeight(), bmp.getWidth(), CvType.CV_8UC4);
        mat.put(0, 0, rgba.array());
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /** Writes a CV_8UC1, CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat of the bitmap's size into it. */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        if (mat.rows() != bmp.getHeight() || mat.cols() != bmp.getWidth()) {
            throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        }
        Mat rgbaMat = mat;
        if (mat.channels() != 4) {
            rgbaMat = new Mat();
            Imgproc.cvtColor(mat, rgbaMat, mat.channels() == 1 ? Imgproc.COLOR_GRAY2RGBA : Imgproc.COLOR_RGB2RGBA);
        }
        byte[] rgba = new byte[bmp.getByteCount()];
        rgbaMat.get(0, 0, rgba);
        if (rgbaMat != mat) {
            rgbaMat.release();
        }
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(rgba));
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }
}
