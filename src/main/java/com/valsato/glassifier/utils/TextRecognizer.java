package com.valsato.glassifier.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.huawei.hiai.vision.base.b;

/**
 * Runs OCR on an image file and reports the text, or a fixed "no text found" message, through a
 * callback.
 */
public class TextRecognizer {

    public interface TextCallback {
        void onResult(String text);
    }

    private Context context;
    private com.huawei.hiai.vision.c.a engine;
    private com.huawei.hiai.vision.visionkit.a.f frame;


    public TextRecognizer(Context context) {
        this.context = context;
    }

    private void initEngine() {
        b.a(this.context, new com.huawei.hiai.vision.a.a() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
            }
        });
        engine = new com.huawei.hiai.vision.c.a(this.context);
        com.huawei.hiai.vision.visionkit.b.c textConfig = new com.huawei.hiai.vision.visionkit.b.c();
        textConfig.a(196611);
        this.engine.a(textConfig);
        this.frame = new com.huawei.hiai.vision.visionkit.a.f();
    }

    public void initialize() {
        initEngine();
    }

    /**
     * initialize must run before this or frame is null. The bitmap is decoded on the calling
     * thread, and the callback comes on a background thread, so a UI update needs to switch
     * threads.
     */
    public void recognize(String filepath, TextCallback callback) {
        this.frame.a(BitmapFactory.decodeFile(filepath));
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.huawei.hiai.vision.visionkit.b.b textResult = engine.a(engine.a(frame, null));
                if (textResult != null) {
                    String text = textResult.a();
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
