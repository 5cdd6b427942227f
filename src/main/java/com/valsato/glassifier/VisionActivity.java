/*
 * Live magnifier screen. An OpenCV camera view passes each frame to onCameraFrame, which applies
 * the filter picked by modeIndex; that index is restored from and saved to preferences. The camera
 * view is enabled only after OpenCV loads in onResume, and disabled in onPause. The volume keys
 * step the camera zoom, or zoom the saved photo while frozen. The freeze button captures a photo
 * into a PhotoView and reveals an OCR button that reads the photo's text aloud. The frozen and
 * ocrShown flags nest like the picture screen's, and back unwinds them in the same order.
 */
package com.valsato.glassifier;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.valsato.glassifier.model.ModeItem;
import com.valsato.glassifier.adapter.ModesAdapter;
import com.valsato.glassifier.utils.AnimationHelper;
import com.valsato.glassifier.utils.ImageProcessor;
import com.valsato.glassifier.utils.Logger;
import com.valsato.glassifier.utils.PrefsUtil;
import com.valsato.glassifier.view.CamView;
import com.valsato.glassifier.view.ScrollTextView;
import uk.co.senab.photoview.PhotoView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class VisionActivity extends BaseActivity implements CameraBridgeViewBase.CvCameraViewListener2 {
    private static final String logTag = VisionActivity.class.getSimpleName();

    @BindView(R.id.cv_vision)
    CamView mCameraView;
    @BindView(R.id.rv_modes)
    RecyclerView mModeListView;
    @BindView(R.id.iv_vision_mode)
    ImageView mModeBtn;
    @BindView(R.id.iv_vision_light)
    ImageView mLightBtn;
    @BindView(R.id.iv_vision_frozen)
    ImageView mFrozenBtn;
    @BindView(R.id.iv_vision_ocr)
    ImageView mOcrBtn;
    @BindView(R.id.pv_frozen_preview)
    PhotoView mFrozenView;
    @BindView(R.id.tv_vision_ocr)
    ScrollTextView mOcrView;


    private Context context;
    /**
     * Indexes ImageProcessor's modeTitles and modeCodes; onClick wraps it within modeTitles'
     * length.
     */
    private int modeIndex;
    private boolean frozen = false;
    private boolean ocrShown = false;
    private List<ModeItem> modes;
    private ModesAdapter modesAdapter;
    /**
     * Written by the takePhoto callback and read by recognizeFrozenText.
     */
    private String frozenImagePath;

    /**
     * Registering this activity as the listener routes onCameraViewStarted and onCameraFrame here.
     */
    private void startCamera() {
        mCameraView.setVisibility(View.VISIBLE);
        mCameraView.setCvCameraViewListener(this);
        mCameraView.setCameraPermissionGranted();
        mCameraView.setTTS(tts);
    }

    /**
     * Rebuilds the list from the three ImageProcessor arrays by shared index, so modeIcons and
     * modeColors need at least as many entries as modeTitles. A click saves and speaks the chosen
     * mode; the bind listener selects the row equal to modeIndex, and the list scrolls to it.
     */
    private void setupModes() {
        if (modes.size() > 0) {
            modes.clear();
        }
        for (int i = 0; i < ImageProcessor.modeTitles.length; i++) {
            ModeItem modeItem = new ModeItem();
            modeItem.setIcon(ImageProcessor.modeIcons[i]);
            modeItem.setTitle(ImageProcessor.modeTitles[i]);
            modeItem.setColor(ImageProcessor.modeColors[i]);
            modes.add(modeItem);
        }

        modesAdapter = new ModesAdapter(context, modes);

        mModeListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mModeListView.setAdapter(modesAdapter);
        modesAdapter.setOnModeClickListener((holder, position) -> {
            String modeTitle = holder.modeTitleView.getText().toString();
            Log.d("ItemClick", String.format(Locale.getDefault(), "Mode:%s position:%d", modeTitle, position));
            // Saved so the next onCreate restores this mode.
            PrefsUtil.put(context, "usermodeindex", position);
            modeIndex = position;
            tts.speak(modeTitle);
        });
        modesAdapter.setOnModeBindListener((holder, position) -> {
            if (modeIndex == position) {
                holder.select();
            }
        });
        mModeListView.scrollToPosition(modeIndex);
    }

    /**
     * Clamps at zero, so a press at level 0 stays at 0, then refocuses at the new zoom.
     */
    private void decreaseCameraZoom() {
        int currentZoom = mCameraView.getCurrentZoom();
        if (currentZoom - 1 < 0) {
            currentZoom = 0;
        } else {
            --currentZoom;
        }
        mCameraView.setZoomLevel(currentZoom);
        mCameraView.triggerAutoFocus();
    }

    /**
     * Clamps at the camera's maximum; with max 10, a press at 10 stays at 10.
     */
    private void increaseCameraZoom() {
        int currentZoom = mCameraView.getCurrentZoom();
        int maxZoom = mCameraView.getMaxZoom();
        if (currentZoom + 1 <= maxZoom) {
            ++currentZoom;
        } else {
            currentZoom = maxZoom;
        }
        mCameraView.setZoomLevel(currentZoom);
        mCameraView.triggerAutoFocus();
    }

    /**
     * Same fifth-of-range stepping as the picture screen, applied to the frozen photo.
     */
    private void zoomInFrozen() {
        float max = mFrozenView.getMaximumScale();
        float zoomStep = (max - 1.f) / 5;
        float currentScale = mFrozenView.getScale();
        float roundedScale = new BigDecimal(currentScale).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (roundedScale + zoomStep <= max) {
            mFrozenView.setScale(roundedScale + zoomStep);
        }
    }

    private void zoomOutFrozen() {
        float max = mFrozenView.getMaximumScale();
        float zoomStep = (max - 1.f) / 5;
        float currentScale = mFrozenView.getScale();
        float roundedScale = new BigDecimal(currentScale).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (roundedScale - zoomStep >= 1.f) {
            mFrozenView.setScale(roundedScale - zoomStep);
        }
    }

    /**
     * Freezing hands the preview view to takePhoto along with a callback that keeps the saved
     * path, then swaps the mode and light buttons for the OCR button. Unfreezing closes any OCR
     * panel, hides the photo and restores the buttons.
     */
    private void toggleFreeze() {
        if (!frozen) {
            //实时画面被冻结保存时，展现保存的图片
            mCameraView.takePhoto(mFrozenView, (path) -> {
                this.frozenImagePath = path;
            });
            frozen = true;

            tts.speak(getResources().getString(R.string.frozen));

            mModeBtn.setVisibility(View.GONE);
            mLightBtn.setVisibility(View.GONE);
            mOcrBtn.setVisibility(View.VISIBLE);
        } else {
            if (mOcrView.getVisibility() == View.VISIBLE) {
                mOcrView.hide();
            }
            ocrShown = false;
            mFrozenView.setVisibility(View.GONE);
            AnimationHelper.cancelAnimation();
            frozen = false;

            tts.speak(getResources().getString(R.string.unfrozen));

            mModeBtn.setVisibility(View.VISIBLE);
            mLightBtn.setVisibility(View.VISIBLE);
            mOcrBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Only acts while frozen. The UI-thread callback checks frozen again, so text that arrives
     * after unfreezing is not shown.
     */
    private void recognizeFrozenText() {
        if (frozen) {
            if (ocrSupported) {
                tts.speak(getString(R.string.recognizing));
                ocrHelper.recognize(frozenImagePath, text -> {
                    Logger.info(text);
                    runOnUiThread(() -> {
                        mOcrView.hide();
                        if (frozen) {
                            mOcrView.setTtsUtil(tts);
                            mOcrView.setContentText(text);
                            ocrShown = true;
                        }
                    });
                });
            } else {
                runOnUiThread(() -> {
                    Toast.makeText(context, getString(R.string.not_support), Toast.LENGTH_SHORT).show();
                    tts.speak(getString(R.string.not_support));
                });
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vision;
    }

    @Override
    public void onBackPressed() {
        // Same unwinding order as the picture screen: OCR panel, then frozen photo, then leave.
        if (ocrShown) {
            ocrShown = false;
            mOcrView.hide();

        } else if (frozen) {
            toggleFreeze();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        modes = new ArrayList<>();

        // Defaults to the first mode when nothing is saved.
        modeIndex = PrefsUtil.getInt(context, "usermodeindex", 0);
        startCamera();
        setupModes();
    }

    @Override
    protected void onPause() {
        // The camera is re-enabled through the OpenCV callback in onResume.
        super.onPause();
        if (mCameraView != null) {
            mCameraView.disableView();
        }
    }

    /**
     * Applies the picture size, the brightness saved under "userbrightness", and a focus pass once
     * the preview has started.
     */
    @Override
    public void onCameraViewStarted(int width, int height) {
        mCameraView.applyPictureSize();
        int brightness = PrefsUtil.getInt(this, "userbrightness");

        mCameraView.setBrightness(brightness);
        mCameraView.triggerAutoFocus();
    }

    @OnClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_vision_mode:
                // Wraps around; with six titles, index 5 goes back to 0.
                if (modeIndex + 1 < ImageProcessor.modeTitles.length) {
                    ++modeIndex;
                } else {
                    modeIndex = 0;
                }
                PrefsUtil.put(context, "usermodeindex", modeIndex);
                // The array holds string resource ids, which getString turns into the spoken
                // title.
                tts.speak(getString(ImageProcessor.modeTitles[modeIndex]));
                break;
            case R.id.iv_vision_light:
                mCameraView.setTTS(tts);
                mCameraView.toggleFlash(null);
                break;
            case R.id.iv_vision_frozen:
                toggleFreeze();
                break;
            case R.id.iv_vision_ocr:
                recognizeFrozenText();
                break;
            default:
                break;
        }
    }

    /**
     * With the OCR panel open the keys pass on unhandled. Otherwise a frozen screen scales the
     * photo and a live one steps the camera zoom one level.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (ocrShown) {
                    handled = false;
                } else {
                    if (frozen) {
                        zoomInFrozen();
                    } else {
                        increaseCameraZoom();
                    }
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ocrShown) {
                    handled = false;
                } else {
                    if (frozen) {
                        zoomOutFrozen();
                    } else {
                        decreaseCameraZoom();
                    }
                }
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onCameraViewStopped() {

    }

    /**
     * Unlike onKeyDown, every volume release is spoken and refocuses the camera, whether frozen or
     * not and even with the OCR panel open.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                tts.speak(getResources().getString(R.string.zoom_in));
                mCameraView.triggerAutoFocus();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                tts.speak(getResources().getString(R.string.zoom_out));
                mCameraView.triggerAutoFocus();
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
        // The filters write into this RGBA frame, and it is returned for display; codes outside
        // the listed cases leave it unchanged.
        Mat rgba = inputFrame.rgba();
        // the selected mode's code picks the filter applied to the frame
        switch (ImageProcessor.modeCodes[modeIndex]) {
            case 12:
                ImageProcessor.threshold(rgba, inputFrame.gray(), Imgproc.THRESH_BINARY_INV);
                break;
            case 13:
                ImageProcessor.threshold(rgba, inputFrame.gray(), Imgproc.THRESH_BINARY);
                break;
            case 14:
                ImageProcessor.thresholdBlend(rgba, inputFrame.gray(), Imgproc.THRESH_BINARY_INV);
                break;
            case 15:
                ImageProcessor.thresholdBlend(rgba, inputFrame.gray(), Imgproc.THRESH_BINARY);
                break;
            case 16:
                ImageProcessor.negate(rgba);
                break;
            case 17:
                ImageProcessor.enhanceContrast(rgba);
                break;
            default:
                break;
        }
        return rgba;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the speaker is made in BaseActivity.onResume, after onCreate handed the camera view none
        mCameraView.setTTS(tts);

        // initDebug returning true means the library bundled in the package loaded, so the
        // callback is called at once with SUCCESS. Otherwise loading goes through the OpenCV
        // Manager asynchronously.
        if (!OpenCVLoader.initDebug()) {
            Log.d(logTag, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION, this, mOpenCVCallBack);
        } else {
            Log.d(logTag, "OpenCV library found inside package. Using it!");
            mOpenCVCallBack.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
    }


    /**
     * Enables the camera view on a successful load; any other status is passed to
     * BaseLoaderCallback's default handling.
     */
    private BaseLoaderCallback mOpenCVCallBack = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    Log.i(logTag, "OpenCV loaded successfully");
                    mCameraView.enableView();
                }
                break;
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };
}
