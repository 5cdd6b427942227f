/*
 * Wraps the OpenCV camera view's camera (mCamera) to read and change exposure, zoom, flash and the
 * raw "zsd-mode" key, and to take filtered still photos. Each setter reads the camera's
 * Parameters, changes one value and writes the whole object back, so these methods need a
 * connected camera. A tap always refocuses, and a second tap within 300 ms also toggles the torch.
 * takePhoto decodes the JPEG, runs applyFilter with the mode picked by a stored preference, and
 * saves the file. It then shows the file in the preview, restarts the view while keeping the zoom,
 * and finally reports the path to the listener.
 */
package com.valsato.glassifier.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valsato.glassifier.R;
import com.valsato.glassifier.utils.AnimationHelper;
import com.valsato.glassifier.utils.ImageProcessor;
import com.valsato.glassifier.utils.PrefsUtil;
import com.valsato.glassifier.utils.TtsSpeaker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.JavaCameraView;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.xutils.x;

public class CamView extends JavaCameraView {
    /**
     * Fixed 1920x1080 size that applyPictureSize requests for stills; nothing here checks it
     * against the sizes the camera supports.
     */
    private int pictureWidth = 1920;

    private int pictureHeight = 1080;

    /**
     * Time of the previous click in milliseconds, compared with the next click to detect a double
     * tap.
     */
    private long lastClickTime;
    /**
     * Refers to this view from inside the anonymous picture callbacks, where this means the
     * callback object.
     */
    private CamView self;
    /**
     * Optional speaker; while null, flash changes are not announced.
     */
    private TtsSpeaker ttsUtil;

    public CamView(Context context, int cameraId) {
        super(context, cameraId);
    }

    public CamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this XML constructor installs tap handling. Example: clicks at 1000 and 1250 ms
        // differ by 250, which is at most 300, so the torch toggles. A third click at 1500 toggles
        // it again, because lastClickTime is updated on every click.
        setOnClickListener(v -> {
            long clickTime = System.currentTimeMillis();
            if (clickTime - lastClickTime <= 300) {
                toggleFlash(null);
            }
            triggerAutoFocus();
            lastClickTime = clickTime;
        });
        self = this;
    }

    /**
     * Converts the bitmap to a Mat, runs the ImageProcessor operation for the stored mode on it,
     * and writes the result back into the same bitmap object; takePhoto decodes that bitmap with
     * inMutable set.
     */
    private void applyFilter(Bitmap bitmap) {
        Mat src = new Mat();
        Utils.bitmapToMat(bitmap, src);
        Mat gray = new Mat();
        // The gray copy is built for every mode, including those whose operation uses only src.
        Imgproc.cvtColor(src, gray, Imgproc.COLOR_RGB2GRAY);
        // The stored index picks an entry of ImageProcessor.modeCodes; any mode outside 12 to 17
        // leaves the image untouched.
        int mode = ImageProcessor.modeCodes[PrefsUtil.getInt(getContext(), "usermodeindex", 0)];
        switch (mode) {
            case 12:
                ImageProcessor.threshold(src, gray, Imgproc.THRESH_BINARY_INV);
                break;
            case 13:
                ImageProcessor.threshold(src, gray, Imgproc.THRESH_BINARY);
                break;
            case 14:
                ImageProcessor.thresholdBlend(src, gray, Imgproc.THRESH_BINARY_INV);
                break;
            case 15:
                ImageProcessor.thresholdBlend(src, gray, Imgproc.THRESH_BINARY);
                break;
            case 16:
                ImageProcessor.negate(src);
                break;
            case 17:
                ImageProcessor.enhanceContrast(src);
                break;
            default:
                break;
        }
        // Runs for every mode, so for a mode outside 12 to 17 the bitmap just makes a round trip
        // through the Mat.
        Utils.matToBitmap(src, bitmap);
    }

    /**
     * Affects only pictures taken after this call, and needs mCamera to be connected.
     */
    public void applyPictureSize() {
        Camera.Parameters p = mCamera.getParameters();
        p.setPictureSize(pictureWidth, pictureHeight);
        mCamera.setParameters(p);
    }

    public int getCurrentBrightness() {
        return mCamera.getParameters().getExposureCompensation();
    }

    public float getBrightnessStep() {
        return mCamera.getParameters().getExposureCompensationStep();
    }

    public int getCurrentZoom() {
        return mCamera.getParameters().getZoom();
    }

    public int getMaxBrightness() {
        return mCamera.getParameters().getMaxExposureCompensation();
    }

    public int getMaxZoom() {
        return mCamera.getParameters().getMaxZoom();
    }

    public int getMinBrightness() {
        return mCamera.getParameters().getMinExposureCompensation();
    }

    /**
     * Unlike setZoomLevel, the value is written as given, so callers keep it within
     * getMinBrightness to getMaxBrightness. The exposure change in EV is value times
     * getBrightnessStep, for example 2 × 0.5 = 1 EV.
     */
    public void setBrightness(int value) {
        Camera.Parameters param = mCamera.getParameters();
        param.set("exposure-compensation", value + "");
        mCamera.setParameters(param);
    }

    /**
     * Clamps the level to the range 0 to max; with a max of 30, a level of 45 becomes 30 and -3
     * becomes 0.
     */
    public void setZoomLevel(int level) {
        Camera.Parameters param = mCamera.getParameters();
        if (level > getMaxZoom()) {
            level = getMaxZoom();
        } else if (level < 0) {
            level = 0;
        }
        param.setZoom(level);
        mCamera.setParameters(param);
    }

    public void setTTS(TtsSpeaker tts){
        ttsUtil = tts;
    }

    /**
     * Writes the string unchecked under the raw "zsd-mode" key.
     */
    public void setZSD(String value) {
        Camera.Parameters param = mCamera.getParameters();
        param.set("zsd-mode", value);
        mCamera.setParameters(param);
    }

    /**
     * Flips between torch and off based on the current flash mode; view may be null, in which case
     * no blink animation runs. A camera without a flash has no flash mode and is left as it is.
     */
    public void toggleFlash(View view) {
        // One Parameters object is read, changed and written back at the end, so the speech and
        // the animation start before the camera applies the new mode.
        Camera.Parameters param = mCamera.getParameters();
        if (param.getFlashMode() == null) {
            return;
        }
        if (param.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)) {
            param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            if (ttsUtil != null){
                ttsUtil.speak(getResources().getString(R.string.flash_off));
            }
            // Any blink animation is cancelled when the torch goes off, whether or not a view was
            // passed.
            AnimationHelper.cancelAnimation();
        } else {
            param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            if (ttsUtil != null){
                ttsUtil.speak(getResources().getString(R.string.flash_on));
            }
            if (null != view) {
                AnimationHelper.blink(view);
            }
        }
        mCamera.setParameters(param);
    }

    /**
     * The shutter and raw callbacks do nothing. All the work happens in the third callback, which
     * takePicture calls with the JPEG data.
     */
    public void takePhoto(final ImageView picturePreview, PhotoSavedListener listener) {
        mCamera.takePicture(
            new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                }
            },
            new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                }
            },
            new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera camera) {
                    // inMutable lets applyFilter write the filtered pixels back into this same
                    // bitmap.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    applyFilter(bitmap);
                    // Saves under a folder on the external storage root; the result of mkdirs is
                    // not checked.
                    final String pictureDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valsato/images";
                    File folder = new File(pictureDir);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    // The file is named after the capture time in milliseconds plus ".jpg".
                    final String photoPath = pictureDir + "/" +
                        System.currentTimeMillis() + ".jpg";
                    File file = new File(photoPath);
                    try {
                        // Writes at JPEG quality 100. An IOException only prints a stack trace,
                        // and the preview and listener still receive this path afterwards.
                        FileOutputStream output = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (null != picturePreview) {
                        x.image().bind(picturePreview, null);
                        x.image().bind(picturePreview, file.getAbsolutePath());
                        picturePreview.setVisibility(VISIBLE);
                    }
                    // takePicture stops the preview, so the view is disabled and enabled again to
                    // restart it. The restart comes back with fresh parameters, so the zoom is
                    // read before the restart and applied again after it, followed by a new focus.
                    int currentZoom = getCurrentZoom();
                    self.disableView();
                    self.enableView();
                    setZoomLevel(currentZoom);
                    triggerAutoFocus();
                    // Called last, after the file is written and the camera restarted; the
                    // listener may be null.
                    if (listener != null) {
                        listener.onPhotoSaved(photoPath);
                    }
                }
            }
        );
    }

    /**
     * Any focus run still in progress is cancelled before a new one starts; the result is only
     * logged. The null check lets taps arrive before the camera connects.
     */
    public void triggerAutoFocus() {
        if (mCamera != null) {
            mCamera.cancelAutoFocus();
            mCamera.autoFocus((success, camera) -> Log.i("camera", "onAutoFocus: " + success));
        }
    }

    /**
     * Receives the absolute path of each JPEG that takePhoto has saved.
     */
    public interface PhotoSavedListener {
        void onPhotoSaved(String path);
    }
}
