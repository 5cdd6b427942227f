/*
 * Base screen that each activity here extends. In onCreate it inflates the subclass's layout,
 * binds its views, keeps the screen on and requests camera and storage permissions. For the
 * picture and vision screens it also creates a text recognizer, which is initialized and marked
 * supported only on HUAWEI devices. A speech speaker is built in onResume and shut down and
 * cleared in onPause, so subclasses can rely on tts only between resume and pause. onResume also
 * hides the system bars, adding more flags on newer API levels.
 */
package com.valsato.glassifier;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.valsato.glassifier.utils.TextRecognizer;
import com.valsato.glassifier.utils.TtsSpeaker;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;

import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity implements OnPermissionCallback {
    private PermissionHelper permissionHelper;
    private static final String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    protected TextRecognizer ocrHelper;
    protected TtsSpeaker tts;
    /**
     * Stays false unless onCreate took the HUAWEI branch; subclasses check it before calling
     * ocrHelper.recognize.
     */
    protected boolean ocrSupported = false;

    // permission callbacks are intentionally left empty
    @Override
    public void onPermissionPreGranted(String permissionName) {
    }

    @Override
    public void onPermissionGranted(String[] permissionNames) {
    }

    @Override
    public void onPermissionNeedExplanation(String permissionName) {
    }

    @Override
    public void onPermissionDeclined(String[] permissionNames) {
    }

    @Override
    public void onPermissionReallyDeclined(String permissionName) {
    }

    @Override
    public void onNoPermissionNeeded() {
    }

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before ButterKnife.bind, because binding looks up the
        // subclass's annotated views in it.
        setContentView(this.getLayoutId());
        ButterKnife.bind(this);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        permissionHelper = PermissionHelper.getInstance(this);
        permissionHelper.request(permissions);

        // Only these two screens get an ocrHelper; on any other screen it stays null.
        if (this.getLocalClassName().equals(PictureActivity.class.getSimpleName())
                || this.getLocalClassName().equals(VisionActivity.class.getSimpleName())) {
            //initialize OCR helper
            ocrHelper = new TextRecognizer(this);
            if ("HUAWEI".equals(Build.MANUFACTURER)) {
                ocrHelper.initialize();
                ocrSupported = true;
            } else {
                ocrSupported = false;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Clearing the field makes the null check in onResume build a fresh speaker on every
        // resume, since this one has been shut down.
        tts.shutdown();
        tts = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (tts == null) {
            tts = new TtsSpeaker(getApplicationContext(), Locale.getDefault());
        }

        View decorView = this.getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // Below Jelly Bean only the hide-navigation flag applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode lets swiped-in bars hide again by themselves.
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
