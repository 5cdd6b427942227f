/*
 * Tests reading text aloud end to end: recognition from the gallery and from the frozen magnifier,
 * the moving red highlight, picture sizing, the no-text and unsupported-phone paths, detector
 * error codes, and agreement between the service's stub and proxy. huaweiPhone sets the
 * manufacturer string and registers the HiAI service's own binder for the service component, so
 * the app's bindService reaches the real service code in this process. Progress is read from the
 * last spoken text and from the single red span in the read-aloud view; waitFor drives the looper
 * while recognition runs on other threads.
 */
package com.valsato.glassifier;

import static com.valsato.glassifier.PictureActivityTest.waitFor;
import static com.valsato.glassifier.VisionActivityTest.lastSpoken;
import static com.valsato.glassifier.VisionActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hiai.vision.base.VisionBase;
import com.huawei.hiai.vision.base.VisionListener;
import com.huawei.hiai.vision.detector.TextDetector;
import com.huawei.hiai.vision.hwvisionservice.server.HwVisionService;
import com.huawei.hiai.vision.service.HwVisionManager;
import com.huawei.hiai.vision.visionkit.VisionService;
import com.huawei.hiai.vision.visionkit.config.TextConfiguration;
import com.huawei.hiai.vision.visionkit.internal.Feature;
import com.huawei.hiai.vision.visionkit.util.BitmapUtils;
import com.huawei.hiai.vision.visionkit.util.VisionFrame;
import com.valsato.glassifier.stubs.PictureCamera;
import com.valsato.glassifier.view.ScrollTextView;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    /**
     * The exact phrase the app speaks and shows when it finds no text in a picture.
     */
    private static final String NO_TEXT = "未识别到文字";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: a Huawei phone, which has the HiAI vision service installed. */
    private IBinder huaweiPhone() {
        ShadowBuild.setManufacturer("HUAWEI");
        // The service's binder is created directly from onBind, and Robolectric hands it to any
        // bindService call aimed at the component registered below.
        IBinder binder = new HwVisionService().onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.huawei.hiai",
                "com.huawei.hiai.vision.hwvisionservice.server.HwVisionService"), binder);
        return binder;
    }

    private static Bitmap page(String text) {
        // Black text of size 56 on a 900 by 160 white bitmap, drawn with its baseline at y = 100,
        // gives the recogniser one line to read.
        Bitmap bitmap = Bitmap.createBitmap(900, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        new Canvas(bitmap).drawText(text, 30, 100, paint);
        return bitmap;
    }

    /** The text shown in the read-aloud view and the part of it in red. */
    private static String red(View ocrView) {
        // The read-aloud view holds its text in its first child, and the highlight is a span on
        // that text.
        Spanned text = (Spanned) ((TextView) ((ViewGroup) ocrView).getChildAt(0)).getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one red span is required, so a stale highlight from an earlier sentence or an
        // earlier text fails here.
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        return text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    /** The magnifier, frozen on a picture of the text, after a tap on the read-aloud button. */
    private static VisionActivity freezeAndRead(String text) {
        // The stub camera returns this bitmap, so the frozen picture is the page with the given
        // text.
        PictureCamera.setPicture(page(text));
        VisionActivity magnifier = VisionActivityTest.start();
        tap(magnifier.findViewById(R.id.iv_vision_frozen));
        tap(magnifier.findViewById(R.id.iv_vision_ocr));
        return magnifier;
    }

    /** Reads aloud: the first sentence spoken in red, then, when it is done, the second. */
    private void assertReadsSentenceBySentence(View ocrView) throws Exception {
        // The spoken text has no full stop while the highlight includes it; the second sentence's
        // span may also include the space before it, hence trim.
        waitFor(() -> "Hello world".equals(lastSpoken()));
        assertEquals(View.VISIBLE, ocrView.getVisibility());
        assertEquals("Hello world.", red(ocrView));
        waitFor(() -> lastSpoken().contains("Good morning"));
        assertEquals("Good morning.", red(ocrView).trim());
    }

    @Test
    public void galleryPictureIsReadSentenceBySentence() throws Exception {
        huaweiPhone();
        // The file name follows the magnifier's millisecond naming, so the gallery lists it as its
        // one picture.
        PictureActivityTest.savePicture("1700000000001.png", page("Hello world. Good morning."));
        PictureActivity gallery = Robolectric.buildActivity(PictureActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first grid child is the only picture; tapping it opens it large before the
        // read-aloud button is tapped.
        tap(((RecyclerView) gallery.findViewById(R.id.rv_img_list)).getChildAt(0));
        tap(gallery.findViewById(R.id.iv_img_ocr));
        assertReadsSentenceBySentence(gallery.findViewById(R.id.tv_img_ocr));

        tap(gallery.findViewById(R.id.pv_img_show)); // closes the picture and its text
        gallery.onBackPressed();
        // With the picture closed first, back is expected to finish the screen rather than close
        // anything else.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void frozenPictureIsReadSentenceBySentence() throws Exception {
        huaweiPhone();
        VisionActivity magnifier = freezeAndRead("Hello world. Good morning.");
        assertReadsSentenceBySentence(magnifier.findViewById(R.id.tv_vision_ocr));

        // Tapping the freeze button again unfreezes, so back then finishes the screen.
        tap(magnifier.findViewById(R.id.iv_vision_frozen)); // unfreezes and closes the text
        magnifier.onBackPressed();
        assertTrue(magnifier.isFinishing());
    }

    @Test
    public void movingHighlightFollowsOnlyTheLatestText() {
        ScrollTextView view = new ScrollTextView(app);
        // The second text replaces the first before any tick runs; after one tick the red span
        // covers characters 1 to 5 of the new text, "our f", and the first text leaves no span of
        // its own.
        view.setContentTextB("one two three");
        view.setContentTextB("four five six");
        shadowOf(Looper.getMainLooper()).idle(); // the first tick
        assertEquals("our f", red(view));
    }

    @Test
    public void picturesAreSizedForTheService() {
        // A scale of 1 keeps full size and a scale of 0.5 gives a sample size of 2.
        assertEquals(1, BitmapUtils.computeSampleSize(1f));
        assertEquals(2, BitmapUtils.computeSampleSize(0.5f));

        Bitmap small = Bitmap.createBitmap(8, 4, Bitmap.Config.RGB_565);
        small.eraseColor(Color.BLUE);
        // An RGB_565 input comes back as ARGB_8888 at the new size with its colour kept, checked
        // at pixel (1, 1).
        Bitmap resized = BitmapUtils.resizeBitmap(small, 4, 2);
        assertEquals(Bitmap.Config.ARGB_8888, resized.getConfig());
        assertEquals(Color.BLUE, resized.getPixel(1, 1));
    }

    @Test
    public void pictureWithoutTextSaysSo() throws Exception {
        huaweiPhone();
        // An empty string draws nothing, so the page is blank white.
        VisionActivity magnifier = freezeAndRead("");
        waitFor(() -> NO_TEXT.equals(lastSpoken()));
        assertEquals(NO_TEXT, red(magnifier.findViewById(R.id.tv_vision_ocr)));
    }

    @Test
    public void otherMakersAreToldOcrIsNotSupported() {
        // Any other manufacturer string must stop before the service is bound: a toast and a
        // spoken notice, and no service connection.
        ShadowBuild.setManufacturer("Google");
        VisionActivity magnifier = freezeAndRead("Hello");
        assertEquals(magnifier.getString(R.string.not_support), ShadowToast.getTextOfLatestToast());
        assertEquals(magnifier.getString(R.string.not_support), lastSpoken());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    private static JSONObject offMainThread(Callable<JSONObject> detect) throws Exception {
        // The call runs on a new single-thread executor while the test blocks on get() for the
        // JSON result.
        return Executors.newSingleThreadExecutor().submit(detect).get();
    }

    @Test
    public void detectorErrorResults() throws Exception {
        huaweiPhone();
        // VisionBase must connect before a detector works; the listener does nothing, and idling
        // the main looper lets the connection finish.
        VisionBase.init(app, new VisionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        TextDetector detector = new TextDetector(app);
        VisionFrame frame = new VisionFrame();
        frame.setBitmap(page("Hi"));

        // A null frame is expected to give result code 201.
        assertEquals(201, offMainThread(() -> detector.detect(null, null)).getInt("resultCode"));
        // Only the engine type is overridden, to one the service reports as unsupported; the
        // expected code is -1.
        TextDetector faces = new TextDetector(app) {
            @Override
            public int getEngineType() {
                return 0x20001;
            }
        };
        assertEquals(-1, offMainThread(() -> faces.detect(frame, null)).getInt("resultCode"));
        // The manager's private connection is taken by reflection and told the service has gone,
        // which must make the next detect return 521.
        ServiceConnection connection = ReflectionHelpers.getField(HwVisionManager.getInstance(), "connection");
        connection.onServiceDisconnected(null);
        assertEquals(521, offMainThread(() -> detector.detect(frame, null)).getInt("resultCode"));

        // A JSON object holding only a result code of 0 converts to null.
        assertNull(detector.convertResult(new JSONObject("{\"resultCode\":0}")));
    }

    @Test
    public void serviceProxyAndStubAgreeCallByCall() throws Exception {
        // The registered binder is itself the service's Stub, so it can be used as a VisionService
        // directly.
        VisionService stub = (VisionService) huaweiPhone();
        // The stub attached itself as the local interface, so asInterface on its own binder gives
        // back the same object.
        assertSame(stub, VisionService.Stub.asInterface(stub.asBinder()));
        // As another process sees it: a binder that only carries the parcels to the stub.
        VisionService proxy = VisionService.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.asBinder().transact(code, data, reply, flags);
            }
        });
        assertNotSame(stub, proxy);
        assertEquals(stub.getVersion(), proxy.getVersion());
        assertEquals(stub.getStatus(TextConfiguration.ENGINE_TYPE_NN), proxy.getStatus(TextConfiguration.ENGINE_TYPE_NN));
        // The unsupported engine type is compared too, so the error status must also survive the
        // round trip.
        assertEquals(stub.getStatus(0x20001), proxy.getStatus(0x20001));
        assertTrue(proxy.isFeatureSupported(TextConfiguration.ENGINE_TYPE_CLOUD));
        assertFalse(proxy.isFeatureSupported(0x20001));
        Feature feature = new Feature();
        feature.setType(TextConfiguration.ENGINE_TYPE_CLOUD);
        Bitmap hello = page("Hello");
        // A null callback crosses as a null binder; the results of the two annotate paths must
        // hold the same string.
        assertEquals(stub.annotateBitmapWithCallback(hello, feature, null).getResult(),
                proxy.annotateBitmapWithCallback(hello, feature, null).getResult());
    }
}
