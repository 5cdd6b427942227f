/*
 * Stand-in for the phone's camera sensor when a picture is taken: a Robolectric shadow of
 * android.hardware.Camera, registered in robolectric.properties. Robolectric's own ShadowCamera
 * hands takePicture's JPEG callback an empty array; this one hands it a real JPEG of the picture
 * that the caller gave with setPicture.
 */
package com.valsato.glassifier.stubs;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PictureCamera extends ShadowCamera {
    private static Bitmap picture;

    @RealObject
    private Camera camera;

    /** The scene in front of the lens for the next pictures. */
    public static void setPicture(Bitmap scene) {
        picture = scene;
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No picture set leaves the JPEG empty; a real camera always delivers image data.
        if (picture != null) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (raw != null) {
            raw.onPictureTaken(null, camera);
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }
}
