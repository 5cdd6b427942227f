/*
 * Tests the magnifier screen under Robolectric: colour filter modes on camera frames, the mode
 * strip and mode button, volume zoom, the torch, the vertical seek bar, freezing a picture, and
 * speech after pause. The setup stores mode 0 and gives the fake back camera a torch off and zoom
 * steps 0 to 3 before start runs the surface callbacks that connect the camera. Modes are checked
 * by passing a four-pixel frame through onCameraFrame; feedback is checked through the last text
 * spoken by the most recent TextToSpeech. start, lastSpoken and tap are static because the other
 * test classes use them.
 */
package com.valsato.glassifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.valsato.glassifier.stubs.PictureCamera;
import com.valsato.glassifier.utils.PrefsUtil;
import com.valsato.glassifier.view.CamView;
import com.valsato.glassifier.view.VerticalSeekBar;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VisionActivityTest {
    private Camera.Parameters camera;
    private VisionActivity activity;

    @Before
    public void startScreen() {
        // Mode 0 is stored before start, so each test begins unfiltered; a mode chosen in one test
        // would otherwise carry into the next start.
        PrefsUtil.put(RuntimeEnvironment.getApplication(), "usermodeindex", 0);
        // The host's part: the phone's back camera has a torch and zoom steps 0..3.
        camera = Camera.open().getParameters();
        camera.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.set("zoom-supported", "true");
        // Zoom steps 0 to 3 let the zoom test check that presses stop at both ends.
        camera.set("max-zoom", 3);
        activity = start();
    }

    /** Starts the screen and runs the surface callbacks that a phone runs, so the camera connects. */
    static VisionActivity start() {
        VisionActivity activity = Robolectric.buildActivity(VisionActivity.class).setup().get();
        CamView view = activity.findViewById(R.id.cv_vision);
        // A 640 by 480 surface change is what makes the camera view connect; idling then runs the
        // work it posted.
        view.surfaceChanged(view.getHolder(), 0, 640, 480);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String lastSpoken() {
        // Speech is read from the last TextToSpeech created, so a screen built later in a test
        // replaces the earlier one as the source.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText();
    }

    /** Four RGBA pixels, dark to light. */
    private static final byte[] FRAME = {10, 20, 30, (byte) 255, 60, 60, 60, (byte) 255,
            (byte) 200, (byte) 190, (byte) 180, (byte) 255, (byte) 250, (byte) 250, (byte) 250, (byte) 255};

    /** The frame through onCameraFrame; the bytes that come out. */
    private byte[] filterFrame(VisionActivity screen) {
        // One row of four 4-channel pixels holds the sixteen FRAME bytes.
        Mat rgba = new Mat(1, 4, CvType.CV_8UC4);
        rgba.put(0, 0, FRAME);
        Mat out = screen.onCameraFrame(new CameraBridgeViewBase.CvCameraViewFrame() {
            @Override
            public Mat rgba() {
                return rgba;
            }

            // The gray frame is built from the same RGBA data, so modes that work on gray see the
            // same pixels.
            @Override
            public Mat gray() {
                Mat gray = new Mat();
                Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY);
                return gray;
            }
        });
        // Buffer size is pixels times channels: 16 bytes for a 4-channel result, 4 for a 1-channel
        // threshold.
        byte[] bytes = new byte[(int) (out.total() * out.channels())];
        out.get(0, 0, bytes);
        return bytes;
    }

    /** A tap, then the main looper runs: ButterKnife drops a second click before that. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each press of the mode button moves one mode on; counts below are relative to the current
     * mode.
     */
    private void clickModeButton(int times) {
        for (int i = 0; i < times; i++) {
            tap(activity.findViewById(R.id.iv_vision_mode));
        }
    }

    @Test
    public void framesAreFilteredByTheMode() {
        byte[] normal = filterFrame(activity);
        assertArrayEquals(FRAME, normal);

        // From mode 0, two presses reach the negative mode.
        clickModeButton(2); // negative
        byte[] negative = filterFrame(activity);
        for (int i = 0; i < normal.length; i++) {
            // Every byte, including alpha, must be 255 minus the input byte.
            assertEquals(255 - (normal[i] & 0xff), negative[i] & 0xff);
        }

        // One press from the negative mode reaches black and white, where every byte must be 0 or
        // 255.
        clickModeButton(1); // black / white: a threshold
        for (byte b : filterFrame(activity)) {
            assertTrue((b & 0xff) == 0 || (b & 0xff) == 255);
        }

        // Two more presses reach the blue and yellow mode; reading each pixel's first three bytes
        // as RGB must give exactly those two colours, both present.
        clickModeButton(2); // blue / yellow: a blend of two colours
        byte[] blend = filterFrame(activity);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < blend.length; i += 4) {
            colours.add((blend[i] & 0xff) << 16 | (blend[i + 1] & 0xff) << 8 | (blend[i + 2] & 0xff));
        }
        Set<Integer> expected = new HashSet<>();
        expected.add(0x0000ff);
        expected.add(0xffff00);
        assertEquals(expected, colours);
    }

    @Test
    public void modeCellAndModeButtonSetTheModeSpeakItAndKeepIt() {
        RecyclerView strip = activity.findViewById(R.id.rv_modes);
        // Tapping the image in the third cell picks the negative mode directly; speech, border and
        // filter must all follow.
        tap(strip.getChildAt(2).findViewById(R.id.riv_mode_bg));
        assertEquals(activity.getString(R.string.mode_negative), lastSpoken());
        assertEquals(Color.RED, borderColor(strip.getChildAt(2)));
        assertEquals(0, borderColor(strip.getChildAt(0)));
        // The first input byte, 10, becomes 245 under the negative filter.
        assertEquals(255 - 10, filterFrame(activity)[0] & 0xff);

        // One press from the negative mode gives black and white, which the next screen must start
        // with.
        clickModeButton(1);
        assertEquals(activity.getString(R.string.mode_blackwhite), lastSpoken());

        VisionActivity next = start();
        // The new screen reads the stored mode: the threshold output is one channel, 4 bytes, and
        // cell 3 carries the red border.
        assertEquals(4, filterFrame(next).length); // the threshold gives one channel
        RecyclerView nextStrip = next.findViewById(R.id.rv_modes);
        assertEquals(Color.RED, borderColor(nextStrip.findViewHolderForAdapterPosition(3).itemView));
    }

    private static int borderColor(View cell) {
        View image = cell.findViewById(R.id.riv_mode_bg);
        // The border is read from the image view's private fields; a width of 0 or below counts as
        // no border and gives 0.
        return (int) ReflectionHelpers.getField(image, "borderWidth") > 0 ? ReflectionHelpers.getField(image, "borderColor") : 0;
    }

    @Test
    public void volumeKeysZoomTheCameraWithinItsRange() {
        CamView view = activity.findViewById(R.id.cv_vision);
        // Five presses exceed the three steps, so zoom must stop at 3; the spoken notice comes on
        // the key-up event.
        for (int i = 0; i < 5; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        }
        assertEquals(3, view.getCurrentZoom());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(activity.getString(R.string.zoom_in), lastSpoken());

        for (int i = 0; i < 5; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        }
        assertEquals(0, view.getCurrentZoom());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(activity.getString(R.string.zoom_out), lastSpoken());
    }

    @Test
    public void doubleTapOrLightButtonTogglesTheTorch() {
        View preview = activity.findViewById(R.id.cv_vision);
        // Two quick clicks on the preview form a double tap, which must turn the torch on.
        preview.performClick();
        preview.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getFlashMode());
        assertEquals(activity.getString(R.string.flash_on), lastSpoken());

        tap(activity.findViewById(R.id.iv_vision_light));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getFlashMode());
        assertEquals(activity.getString(R.string.flash_off), lastSpoken());

        // Without a flash-mode parameter the camera has no flash; the light button must then leave
        // the mode unset.
        camera.remove("flash-mode"); // a camera without a flash
        tap(activity.findViewById(R.id.iv_vision_light));
        assertNull(camera.getFlashMode());
    }

    @Test
    public void verticalSeekBarDrawsInsideItsBounds() {
        VerticalSeekBar bar = new VerticalSeekBar(activity, Robolectric.buildAttributeSet().build());
        bar.setProgress(50);
        // The bar is measured and laid out at 40 by 200 px, then drawn into a bitmap of the same
        // size.
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 200);
        Bitmap drawn = Bitmap.createBitmap(40, 200, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        int painted = 0;
        // Counts the painted pixels down the centre column; more than half of the 200 rows must be
        // painted, so the bar is drawn along its height inside its bounds.
        for (int y = 0; y < 200; y++) {
            painted += Color.alpha(drawn.getPixel(20, y)) > 0 ? 1 : 0;
        }
        assertTrue(painted > 100);
    }

    @Test
    public void freezeSavesTheFilteredPictureAndShowsIt() {
        // Left half black and right half white, so the saved picture shows whether the negative
        // filter was applied.
        Bitmap scene = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.BLACK);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                scene.setPixel(x, y, Color.WHITE);
            }
        }
        PictureCamera.setPicture(scene);
        clickModeButton(2); // negative

        tap(activity.findViewById(R.id.iv_vision_frozen));
        // Exactly one file must appear in the images folder after the freeze.
        File[] saved = PictureActivityTest.images().listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // Under the negative mode the black left half is saved near white and the white right half
        // near black; the margins allow for PNG and filter rounding.
        assertTrue(Color.red(picture.getPixel(8, 16)) > 240);
        assertTrue(Color.red(picture.getPixel(56, 16)) < 15);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pv_frozen_preview).getVisibility());
        assertEquals(activity.getString(R.string.frozen), lastSpoken());

        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.pv_frozen_preview).getVisibility());
        assertEquals(activity.getString(R.string.unfrozen), lastSpoken());
    }

    @Test
    public void speechWorksAfterPauseAndResume() {
        // A second screen is built; after pause and resume its volume key must still produce
        // speech.
        ActivityController<VisionActivity> screen = Robolectric.buildActivity(VisionActivity.class).setup();
        screen.pause().resume();
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(activity.getString(R.string.zoom_in), lastSpoken());
    }
}
