/*
 * Wraps an input image, given either as a bitmap or as a file path, and prepares a version whose
 * longer side is 2560 pixels. isOversized reads the size from file headers or from the bitmap, and
 * decodes no pixels. decodeScaled decodes or resizes the image and stores the factor it used in
 * scale.
 */
package com.huawei.hiai.vision.visionkit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

public class VisionFrame {

    /**
     * Set to 3 when the frame is given a Bitmap
     */
    private int sourceType = 0;
    private Bitmap bitmap;
    private String path;

    private float scale = 1.0f;

    public VisionFrame() {

    }


    public Bitmap getBitmap() {
        // A file-backed frame is decoded on first request and cached in bitmap.
        if (bitmap == null && !TextUtils.isEmpty(path)) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        return bitmap;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBitmap(Bitmap bitmap) {
        this.sourceType = 3;
        Logger.verbose("Frame", "setBitmap is called!");
        this.bitmap = bitmap;
    }


    public String getPath() {
        return path;
    }


    public boolean isOversized() {
        int originalWidth = 0;
        int originalHeight = 0;
        if (!TextUtils.isEmpty(getPath())) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getPath(), opts);
            originalWidth = opts.outWidth;
            originalHeight = opts.outHeight;
        } else if (getBitmap() != null) {
            originalHeight = getBitmap().getHeight();
            originalWidth = getBitmap().getWidth();
        } else {
            return false;
        }
        // Needs a short side of at least 224 and a long side above 2560: 3000x2000 is oversized,
        // while 3000x200 and 2560x2000 are not.
        int largeEnd = originalHeight > originalWidth ? originalHeight : originalWidth;
        int shortEnd = originalHeight > originalWidth ? originalWidth : originalHeight;

        return shortEnd >= 224 && largeEnd > 2560;
    }


    public Bitmap decodeScaled() {
        // This local scale shadows the field, which only setScale updates.
        float scale = 1.0f;
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(getPath())) {
            //only decode bounds
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getPath(), opts);
            int originalWidth = opts.outWidth;
            int originalHeight = opts.outHeight;
            //compute scale
            scale = BitmapUtils.computeScale(originalWidth, originalHeight, 2560);
            //get decode options
            opts.inJustDecodeBounds = false;
            opts.inScaled = true;
            opts.inSampleSize = BitmapUtils.computeSampleSize(scale);
            opts.inDensity = (originalWidth > originalHeight ? originalWidth : originalHeight);
            // inSampleSize subsamples first, then density scaling multiplies by inTargetDensity /
            // inDensity. For 4000x3000, scale is 0.64 and sample is 2, giving 2000x1500, then
            // x1.28 gives 2560x1920. Smaller images are enlarged the same way.
            opts.inTargetDensity = 2560 * opts.inSampleSize;
            //decode bitmap
            bitmap = BitmapFactory.decodeFile(getPath(), opts);
        } else {
            // Without a path, a bitmap must have been set, since orgMap is used without a null
            // check.
            Bitmap orgMap = getBitmap();
            scale = BitmapUtils.computeScale(orgMap.getWidth(), orgMap.getHeight(), 2560);
            bitmap = BitmapUtils.resizeBitmap(orgMap, (int) (orgMap.getWidth() * scale), (int) (orgMap.getHeight() * scale));
        }
        setScale(scale);
        return bitmap;
    }
}
