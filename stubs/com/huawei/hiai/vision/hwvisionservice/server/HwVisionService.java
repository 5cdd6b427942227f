/*
 * Stand-in for the HiAI vision service, the system app that Huawei phones carry as
 * com.huawei.hiai / com.huawei.hiai.vision.hwvisionservice.server.HwVisionService. Tests register
 * its binder for that component, as a Huawei phone has the service installed. It reports the text
 * engines ready and really reads a bitmap's text with Debian's tesseract-ocr (English), answering
 * the JSON that TextDetector.convertResult parses.
 */
package com.huawei.hiai.vision.hwvisionservice.server;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.vision.visionkit.VisionCallback;
import com.huawei.hiai.vision.visionkit.VisionService;
import com.huawei.hiai.vision.visionkit.config.TextConfiguration;
import com.huawei.hiai.vision.visionkit.internal.AnnotateResult;
import com.huawei.hiai.vision.visionkit.internal.Feature;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class HwVisionService extends Service {

    private static boolean isTextEngine(int engineType) {
        return engineType == TextConfiguration.ENGINE_TYPE_NN || engineType == TextConfiguration.ENGINE_TYPE_VISION
                || engineType == TextConfiguration.ENGINE_TYPE_CLOUD;
    }

    /** Runs tesseract on the bitmap, saved as a PNG, and returns what it read. */
    private static String readText(Bitmap bitmap) throws Exception {
        File image = File.createTempFile("hwvision", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), "stdout", "-l", "eng")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = tesseract.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
            if (tesseract.waitFor() != 0) {
                throw new IllegalStateException("tesseract exited with " + tesseract.exitValue());
            }
            return new String(text.toByteArray(), StandardCharsets.UTF_8).trim();
        } finally {
            image.delete();
        }
    }

    private final VisionService.Stub binder = new VisionService.Stub() {
        @Override
        public String getVersion() {
            return "2";
        }

        @Override
        public int getStatus(int engineType) {
            return isTextEngine(engineType) ? 0 : -1;
        }

        @Override
        public boolean isFeatureSupported(int engineType) {
            return isTextEngine(engineType);
        }

        @Override
        public AnnotateResult annotateBitmapWithCallback(Bitmap bitmap, Feature feature, VisionCallback callback)
                throws RemoteException {
            try {
                JSONObject text = new JSONObject().put("value", readText(bitmap));
                return new AnnotateResult(new JSONObject().put("resultCode", 0).put("common_text", text).toString());
            } catch (Exception e) {
                throw new RemoteException(e.toString());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
