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
    private HashMap<String, String> params;
    private final InitListener initListener;
    private SpeechCallback callback;

    public interface SpeechCallback {
        void onStart(String utteranceId);
        void onDone(String utteranceId);
        void onError(String utteranceId);
    }

    /**
     * Status 0 is TextToSpeech.SUCCESS. -1 and -2 are the missing-data and unsupported-language
     * results; the language is only logged and not changed.
     */
    private class InitListener implements TextToSpeech.OnInitListener {
        @Override
        public void onInit(int status) {
            if (status == 0) {
                Logger.info("tts init success");
                int result = tts.setLanguage(locale);
                if (result == -1 || result == -2) {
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
        // tts is always null here since this is the constructor, so a new engine is created for
        // each instance.
        if (tts == null) {
            tts = new TextToSpeech(context, initListener);
        }
        params = new HashMap<>();
        // Every utterance has the same id, so callbacks cannot tell one utterance from another.
        params.put("utteranceId", "UniqueID");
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
            tts.setPitch(1.0f);
            tts.setSpeechRate(1.0f);
            // Queue mode 0 is QUEUE_FLUSH, which drops any speech in progress; -1 is
            // TextToSpeech.ERROR.
            switch (tts.speak(content, 0, params)) {
                case -1:
                    Logger.error("speak error");
                    return;
                default:
                    return;
            }
        }
    }

    public void stop() {
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
    }


}
