/*
 * Recognizes text in an image file with HiAI's TextDetector, set to its cloud engine, and passes
 * the text to a callback. initialize must run before recognize, because it creates the detector
 * and the frame that recognize fills. The file is decoded on the calling thread, but detection
 * runs on a new thread, so the callback is called away from the caller's thread.
 */
package com.valsato.glassifier.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.hiai.vision.base.VisionBase;
import com.huawei.hiai.vision.base.VisionListener;
import com.huawei.hiai.vision.detector.TextDetector;
import com.huawei.hiai.vision.visionkit.config.TextConfiguration;
import com.huawei.hiai.vision.visionkit.config.TextResult;
import com.huawei.hiai.vision.visionkit.util.VisionFrame;

public class TextRecognizer {

    public interface TextCallback {
        void onResult(String text);
    }

    private Context context;
    private TextDetector engine;
    private VisionFrame frame;


    public TextRecognizer(Context context) {
        this.context = context;
    }

    private void initEngine() {
        VisionBase.init(this.context, new VisionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        engine = new TextDetector(this.context);
        TextConfiguration textConfig = new TextConfiguration();
        textConfig.setEngineType(TextConfiguration.ENGINE_TYPE_CLOUD);
        this.engine.setTextConfiguration(textConfig);
        this.frame = new VisionFrame();
    }

    public void initialize() {
        initEngine();
    }

    public void recognize(String filepath, TextCallback callback) {
        this.frame.setBitmap(BitmapFactory.decodeFile(filepath));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // convertResult turns the detector's raw output into a TextResult; a null result
                // and empty text both lead to the same fixed message.
                TextResult textResult = engine.convertResult(engine.detect(frame, null));
                if (textResult != null) {
                    String text = textResult.getValue();
                    if (TextUtils.isEmpty(text)) {
                        text = "未识别到文字";
                    }
                    callback.onResult(text);
                    return;
                }
                callback.onResult("未识别到文字");
            }
        }).start();
    }
}
