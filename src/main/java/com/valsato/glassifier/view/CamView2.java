/*
 * An OpenCV Camera2 preview view that adds a double-tap flash toggle, a digital zoom and spoken
 * feedback. A tap goes to the click listener, which may call toggleFlash, which picks enableFlash
 * or disableFlash from flashOn. Both methods rewrite the shared preview request builder and
 * re-issue it on the open capture session. setZoom writes a centred crop rectangle into the same
 * builder. Camera limits are read from the camera's characteristics, and speech happens only after
 * setTTS has supplied a speaker.
 */
package com.valsato.glassifier.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.valsato.glassifier.R;
import com.valsato.glassifier.utils.AnimationHelper;
import com.valsato.glassifier.utils.TtsSpeaker;

import org.opencv.android.JavaCamera2View;

public class CamView2 extends JavaCamera2View {
    /**
     * Holds the time of the previous tap in milliseconds. It starts at 0, so the first tap is
     * never treated as a double tap.
     */
    private long lastTapTime;
    /**
     * Records the result of the last successful flash change and decides which way toggleFlash
     * goes.
     */
    private boolean flashOn = false;
    private float zoomLevel = 1.0f;
    private TtsSpeaker speaker;
    private CamView2 self;

    public CamView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // a second tap within 300 ms toggles the flash
        this.setOnClickListener(view -> {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastTapTime <= 300)
                toggleFlash(null);
            // Runs on every tap, including the second tap of a double tap, after any flash toggle.
            onTap();
            // This is updated on every tap, so taps at 0, 200 and 350 ms toggle the flash twice:
            // at 200 ms and again at 350 ms, a 150 ms gap.
            lastTapTime = clickTime;
        });
        self = this;
    }

    /**
     * This constructor installs no tap listener, so the double-tap flash works only through the
     * attribute-set constructor.
     */
    public CamView2(Context context, int cameraId) {
        super(context, cameraId);
    }

    public void onTap() {
    }

    public void onStopped() {
    }

    public void setBrightness(int brightness) {
    }

    public int getCurrentBrightness() {
        return 1;
    }

    public float getBrightnessStep() {
        return 1;
    }

    public int getMinBrightness() {
        return 1;
    }

    public int getMaxBrightness() {
        return 1;
    }

    private void disableFlash(View v) {
        CameraManager camManager = (CameraManager) super
                .getContext().getSystemService(
                        Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            String[] camList = camManager.getCameraIdList();
            // A front camera with a flash is taken at once through the break. Otherwise the last
            // back camera with a flash in list order wins. External lenses match neither branch.
            for (String id : camList) {
                CameraCharacteristics cc = camManager.getCameraCharacteristics(id);
                int facing = cc.get(CameraCharacteristics.LENS_FACING);
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    if (cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;
                        break;
                    }
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    if (cc
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;
                    }
                }
            }
            // The found id only decides whether anything happens. The flash mode is written into
            // the preview request of the open session, so a capture session must already exist.
            if (cameraId != null) {
                if (speaker != null)
                    speaker.speak(getResources().getString(R.string.flash_off));
                mPreviewRequestBuilder.set(
                        CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                // Re-issuing the repeating request is what applies the new flash mode to the
                // frames that follow.
                mCaptureSession.setRepeatingRequest(
                        mPreviewRequestBuilder.build(), null, mBackgroundHandler);

                // flashOn changes only when a camera with a flash was found. Without one, every
                // toggle tries to enable the flash again.
                flashOn = false;
                if (v != null)
                    AnimationHelper.blink(v);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void enableFlash(View v) {
        CameraManager camManager = (CameraManager) super
                .getContext().getSystemService(
                        Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            String[] camList = camManager.getCameraIdList();
            // This is the same camera search as in disableFlash.
            for (String id : camList) {
                CameraCharacteristics cc = camManager.getCameraCharacteristics(id);
                int facing = cc.get(CameraCharacteristics.LENS_FACING);
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    if (cc.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;
                        break;
                    }
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                    if (cc
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
                        cameraId = id;
                    }
                }
            }
            if (cameraId != null) {
                if (speaker != null)
                    speaker.speak(getResources().getString(R.string.flash_on));
                // TORCH keeps the flash lit continuously instead of firing it per capture.
                mPreviewRequestBuilder.set(
                        CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
                mCaptureSession.setRepeatingRequest(
                        mPreviewRequestBuilder.build(), null, mBackgroundHandler);
                flashOn = true;
                if (v != null)
                    AnimationHelper.blink(v);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    public void setZoom(float v) {
        CameraManager camManager = (CameraManager) super
                .getContext().getSystemService(
                        Context.CAMERA_SERVICE);
        try {
            // Reads the sensor of the camera currently open, not one found by the flash search.
            CameraCharacteristics cs = camManager
                    .getCameraCharacteristics(mCameraID);
            Rect sensorArea = cs
                    .get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            int cx = sensorArea.centerX();
            int cy = sensorArea.centerY();
            // With a 4000 px wide sensor and v = 2, halfWidth = 1000, giving a 2000 px crop
            // centred on cx. v must be non-zero and at least 1, or the crop exceeds
            // the sensor.
            int halfWidth = (int) ((sensorArea.width() / v) / 2);
            int halfHeight = (int) ((sensorArea.height() / v) / 2);
            Rect zoomRect = new Rect(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight);
            // The crop is written to the builder even without a session, so it becomes part of the
            // next request built from it.
            mPreviewRequestBuilder.set(
                    CaptureRequest.SCALER_CROP_REGION, zoomRect);
            // The auto-exposure region covers exactly the visible crop, with weight 1.
            MeteringRectangle[] focusRect = {
                    new MeteringRectangle(zoomRect,
                            1)};
            // With no session open, the crop is stored but not sent to the camera now.
            if (mCaptureSession != null) {
                mPreviewRequestBuilder.set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                mPreviewRequestBuilder.set(
                        CaptureRequest.CONTROL_AE_REGIONS,
                        focusRect);
                mCaptureSession.setRepeatingRequest(
                        mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            }

            zoomLevel = v + 1;
        } catch (Exception e) {
            // Any failure, such as missing characteristics, is only logged. A crop already written
            // to the builder stays there.
            Log.e("CamView2", "Zoom errors");
        }
    }

    public int getCurrentZoom() {
        return 1;
    }

    public int getMaxZoom() {
        int maxZoom = 10;

        CameraManager camManager = (CameraManager) super.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics cs = camManager.getCameraCharacteristics(mCameraID);
            // The value is rounded, then multiplied by 10. A maximum digital zoom of 4.0 gives 40,
            // and 3.6 also gives 40. If the camera cannot be accessed, the result stays 10.
            maxZoom = Math.round(cs.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)) * 10;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return maxZoom;
    }

    public int getMaxDigitalZoom() {
        int maxDigitalZoom = 1;

        CameraManager camManager = (CameraManager) super.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics cs = camManager.getCameraCharacteristics(mCameraID);
            // intValue truncates, so 3.6 gives 3. The result stays 1 on any exception.
            maxDigitalZoom = cs.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).intValue();
        } catch (Exception e) {
            Log.e("MaxZoomReturn", "MaxZoomReturn errors");
        }

        return maxDigitalZoom;
    }

    /**
     * v is the view to blink. The null passed by the double tap skips the animation.
     */
    public void toggleFlash(View v) {
        if (!flashOn)
            enableFlash(v);
        else
            disableFlash(v);

    }

    public void setZSD(String value) {
    }

    /**
     * Until this is called, flash changes happen silently.
     */
    public void setTTS(TtsSpeaker tts) {
        this.speaker = tts;
    }

}
