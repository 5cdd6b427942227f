/*
 * ScrollView with one monospace TextView that moves a single colored span through text. showText
 * splits the text at punctuation and line breaks, and highlights and speaks one piece at a time.
 * Each TTS onDone moves on to the next piece on the UI thread and scrolls to it; after the last
 * piece the view hides. setContentTextB instead moves a five-character window one character per
 * CountDownTimer tick. hide drops the TTS reference, so setTtsUtil must be called again before the
 * next showText will speak.
 */
package com.valsato.glassifier.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valsato.glassifier.utils.Logger;
import com.valsato.glassifier.utils.TtsSpeaker;

import org.xutils.common.util.DensityUtil;

public class ScrollTextView extends ScrollView {
    private TextView textView;
    private int textSize;
    /**
     * Start of the five-character window in setContentTextB; the first tick moves it to 1.
     */
    private int charIndex;
    private SpannableStringBuilder spannable;
    private TtsSpeaker ttsUtil;
    /**
     * Tick period in milliseconds for setContentTextB, also used to work out the timer's total
     * length.
     */
    private int countDownInterval = 200;
    /**
     * A single span object; calling setSpan on a span that is already attached moves it, so only
     * one range is colored at a time.
     */
    private ForegroundColorSpan highlightSpan;
    /**
     * Offset in the full text where the current piece starts; it also sets the lower bound when
     * searching for the next piece.
     */
    private int sentenceStart;
    private int sentenceIndex;
    private CountDownTimer highlightTimer;

    public ScrollTextView(Context context) {
        super (context);
        init ();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super (context, attrs);
        init ();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init ();
    }

    /**
     * Builds the single child TextView, since a ScrollView accepts only one direct child.
     */
    public void init() {
        textView = new TextView (getContext ());
        // Size comes from DensityUtil.dip2px(14.0F); setTextSize treats the result as sp.
        textSize = DensityUtil.dip2px(14.0F);
        textView.setTextSize(textSize);
        textView.setTypeface(Typeface.MONOSPACE);
        textView.setLayoutParams(new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(textView);
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }

    public void showText(CharSequence text, int color) {
        // Null or empty text returns before show, leaving visibility, text and speech as they
        // were.
        if (text == null || text.length() <= 0){
            return;
        }
        show();
        sentenceIndex =0;
        spannable = new SpannableStringBuilder(text);
        highlightSpan = new ForegroundColorSpan(color);
        // The separators are dropped from the pieces, and split removes trailing empty pieces.
        // Example: "Hi. Go!" gives ["Hi", " Go"].
        String[] sentences = text.toString().split("!|！|\\.|。|;|；|……|\\?|？|:|：|\n|，|,");

        // The array is empty when the text holds only separators, such as "...", and the view then
        // hides.
        if (sentences.length > 0) {
            sentenceStart = text.toString().indexOf(sentences[sentenceIndex]);
            // With several pieces, the span covers one extra character so the separator after the
            // piece is colored too. For "Hi. Go!", the span is 0 to 3, covering "Hi.".
            if (sentences.length == 1){
                spannable.setSpan(highlightSpan, sentenceStart, sentenceStart + sentences[sentenceIndex].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                spannable.setSpan(highlightSpan, sentenceStart, sentenceStart + sentences[sentenceIndex].length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textView.setText(spannable);
            if (ttsUtil != null) {
                // The first piece is spoken here, and each later piece is spoken from onDone of
                // the one before it.
                ttsUtil.speak(sentences[sentenceIndex]);
                ttsUtil.setCallback(new TtsSpeaker.SpeechCallback() {
                    @Override
                    public void onStart(String id) {

                    }

                    @Override
                    public void onDone(String id) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sentenceIndex++;
                                Logger.info("substrindex" + sentenceIndex);
                                if (sentenceIndex < sentences.length) {
                                    // The search starts past the previous piece plus its
                                    // separator, so a repeated piece finds the later copy.
                                    // Example: previous start 0, length 2, so the search for " Go"
                                    // starts at 3 and finds it at 3.
                                    sentenceStart = text.toString().indexOf(sentences[sentenceIndex], sentenceStart + sentences[sentenceIndex - 1].length() + 1);
                                    // The separator is colored only if a character follows the
                                    // piece. For " Go" in "Hi. Go!", 3 + 3 = 6 < 7, so the span is
                                    // 3 to 7, including "!".
                                    if (sentenceStart + sentences[sentenceIndex].length() < text.length()) {
                                        spannable.setSpan(highlightSpan, sentenceStart
                                                , sentenceStart + sentences[sentenceIndex].length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } else {
                                        spannable.setSpan(highlightSpan, sentenceStart
                                                , sentenceStart + sentences[sentenceIndex].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }

                                    textView.setText(spannable);
                                    if (ttsUtil != null) {
                                        ttsUtil.speak(sentences[sentenceIndex]);
                                    }
                                    // Scrolls so that the line holding the start of the piece is
                                    // at the top.
                                    Layout layout = textView.getLayout();
                                    Rect bounds = new Rect();
                                    layout.getLineBounds(layout.getLineForOffset(sentenceStart), bounds);
                                    scrollTo(0, bounds.top);
                                } else {
                                    hide();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String id) {

                    }
                });
            }
        } else {
            hide();
        }
    }

    /**
     * Stops speech and drops the TTS reference before resetting the scroll and hiding the view.
     */
    public void hide () {
        if (ttsUtil != null) {
            ttsUtil.stop();
            ttsUtil = null;
        }
        scrollTo (0, 0);
        setVisibility(GONE);
    }

    public void show () {
        setVisibility(VISIBLE);
    }

    public void setContentText (CharSequence text) {
        showText(text, Color.RED);
    }

    /**
     * Needs text of at least five characters, because the first window, 0 to 5, is set before any
     * length check. The spoken, sentence-based path is not used here.
     */
    public void setContentTextB(CharSequence text){
        spannable = new SpannableStringBuilder(text);
        highlightSpan = new ForegroundColorSpan(Color.RED);
        spannable.setSpan(highlightSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        charIndex = 1;
        Logger.info("len:" + text.length());
        // A timer still running for earlier text would move this text's highlight too.
        if (highlightTimer != null) {
            highlightTimer.cancel();
        }
        // The total time is the length × interval plus length × 3 ms. For example, 100 characters
        // at 200 ms gives 20300 ms, about 101 ticks, which covers the 95 moves the window needs.
        highlightTimer = new CountDownTimer(text.length()*countDownInterval + text.length() * 3, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                Logger.info("aaaa" + millisUntilFinished);
                int fontHeight = textView.getLineHeight();
                float fontWidth = textView.getTextSize();
                Logger.info("index:" + charIndex);
                // Once the window would pass the end of the text, later ticks leave the highlight
                // where it is.
                if (charIndex + 5 <= text.length()) {
                    spannable.setSpan(highlightSpan, charIndex, charIndex + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(spannable);
                    charIndex++;
                    // Estimates the line number from a 1920-pixel line whose monospace glyphs are
                    // as wide as the text size. Example: size 42 gives (int)(1920/42) = 45
                    // characters per line, so charIndex 90 scrolls to 2 line heights.
                    int lines = charIndex / (int) (1920 / fontWidth);
                    scrollTo(0, fontHeight * lines);
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * Affects only timers started by later setContentTextB calls.
     */
    public void setCountDownInterval(int countDownInterval){
        this.countDownInterval = countDownInterval;
    }

    /**
     * Must be set before showText for the text to be spoken; hide clears it.
     */
    public void setTtsUtil(TtsSpeaker tts) {
        ttsUtil = tts;
    }
}
