/*
 * Static helpers for shrinking images: computeScale finds the factor that fits the longer side to
 * a requested length, computeSampleSize turns that factor into a decoder subsampling step, and
 * resizeBitmap scales a bitmap already in memory.
 */
package com.huawei.hiai.vision.visionkit.util;

import android.graphics.Bitmap;

public class BitmapUtils {

    public static float computeScale(int originalWidth, int originalHeight, int requestedWidth) {
        float scale_w = ((float) requestedWidth) / originalWidth;
        float scale_h = ((float) requestedWidth) / originalHeight;
        // Taking the smaller ratio fits the longer side: 5120x3000 with 2560 gives 0.5 against
        // 0.853, so 0.5.
        return scale_w > scale_h ? scale_h : scale_w;
    }

    public static int computeSampleSize(float scale) {
        int initialSize = 1;
        if (scale > 0.0f) {
            int ceilSize = (int) Math.ceil(1.0f / scale);
            if (1 <= ceilSize) {
                initialSize = ceilSize;
            }

            // Steps up to 8 become powers of two and larger ones are rounded up to a multiple of
            // 8: scale 0.3 gives ceil 4 and stays 4, scale 0.1 gives 10 and becomes 16, and a
            // scale of zero or below keeps 1.
            if (initialSize <= 8) {
                initialSize = roundUpToPowerOfTwo(initialSize);
            }
            else {
                initialSize = (initialSize + 7) / 8 * 8;
            }
        }

        return initialSize;
    }

    // Takes one off, spreads the highest set bit into all lower bits, then adds one, so a power
    // of two stays as it is
    private static int roundUpToPowerOfTwo(int size) {
        size--;
        int n = size >> 16 | size;
        n = n | n >> 8;
        n = n | n >> 4;
        n = n | n >> 2;
        return (n | n >> 1) + 1;
    }

    public static Bitmap resizeBitmap( final Bitmap orgBitmap, int resize_width, int resize_height) {
        Logger.verbose("BitmapUtils", "resizeBitmap started");
        long startTime = System.currentTimeMillis();
        Bitmap resizeBitmap = Bitmap.createScaledBitmap(orgBitmap, resize_width, resize_height, false);
        // Any result not in ARGB_8888 is copied into a mutable ARGB_8888 bitmap, so the returned
        // bitmap is in that format.
        if (resizeBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            resizeBitmap = resizeBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        Logger.verbose("BitmapUtils", "resizeBitmap stopped, cost " + (System.currentTimeMillis() - startTime) + " ms.");
        return resizeBitmap;
    }

}
