/*
 * Speaks text with Android's TextToSpeech in a given locale and passes utterance start, completion
 * and errors to an optional callback. The engine starts asynchronously: the constructor creates
 * it, and InitListener sets the language only after the engine reports success, so speech asked
 * for before that can fail. Each speak flushes the queue and reuses the utterance id "UniqueID",
 * so the callbacks can't tell one utterance from another. shutdown releases the engine for good,
 * and a new instance is needed to speak again.
 */
package com.valsato.glassifier.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Locale;

public class TtsSpeaker {
    private Context context;
    private Locale locale;
    private TextToSpeech tts;
    /**
     * Carries the utterance id; without an id the engine sends no progress events for a speak
     * call.
     */
    private HashMap<String, String> params;
    private final InitListener initListener;
    private SpeechCallback callback;

    public interface SpeechCallback {
        void onStart(String utteranceId);
        void onDone(String utteranceId);
        void onError(String utteranceId);
    }

    /**
     * A language with missing data or no support is only logged and not changed.
     */
    private class InitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {
            if (status == TextToSpeech.SUCCESS) {
                Logger.info("tts init success");
                // The returned code is logged whatever it is, and the missing or unsupported cases
                // only add an extra log line.
                int result = tts.setLanguage(locale);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Logger.info("LANG_MISSING_DATA or LANG_NOT_SUPPORTED");
                }
                Logger.info("setLan result:" + result);
                return;
            }
            Logger.info("tts init failed");
        }
    }

    public TtsSpeaker(Context context, Locale locale) {
        this.context = context;
        this.locale = locale;
        this.initListener = new InitListener();
        // Each instance creates its own engine.
        tts = new TextToSpeech(context, initListener);
        params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "UniqueID");
        // The callback is read when each event arrives, so setCallback may come after
        // construction; these events come from the engine's thread, not the main thread.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                if (callback != null) {
                    callback.onDone(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (callback != null) {
                    callback.onError(utteranceId);
                }
            }

            @Override
            public void onStart(String utteranceId) {
                if (callback != null) {
                    callback.onStart(utteranceId);
                }
            }
        });
    }

    /**
     * After shutdown speak and stop do nothing.
     */
    public void shutdown() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
            Logger.info("tts shutdown");
        }
    }



    public void setCallback(SpeechCallback callback) {
        this.callback = callback;
    }

    public void speak(String content) {
        if (tts != null) {
            // Pitch and rate are reset to normal before each utterance.
            tts.setPitch(1.0f);
            tts.setSpeechRate(1.0f);
            // QUEUE_FLUSH drops any speech in progress.
            switch (tts.speak(content, TextToSpeech.QUEUE_FLUSH, params)) {
                case TextToSpeech.ERROR:
                    // A failed speak is only logged, and the callback hears nothing of it.
                    Logger.error("speak error");
                    return;
                default:
                    return;
            }
        }
    }

    public void stop() {
        // stop is skipped unless something is being spoken.
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
    }


}
