package com.valsato.glassifier.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Keeps only the latest animator, so cancelAnimation stops just the most recent one.
 */
public class AnimationHelper {
    private static ObjectAnimator animator;

    public static void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    public static void blink(View target) {
        // Three fades down to 0.1 and back over 3 seconds, about half a second per step.
        animateAlpha(target, 3000L, 1.0f, 0.1f, 1.0f, 0.1f, 1.0f, 0.1f);
    }

    /**
     * Makes the view visible when the animation starts and hides it when the animation ends or is
     * cancelled.
     */
    public static void animateAlpha(View target, long duration, float... values) {
        // The one still running is cancelled first, so its end cannot hide the view mid-way.
        cancelAnimation();
        animator = ObjectAnimator.ofFloat(target, "alpha", values);
        animator.setDuration(duration);
        animator.addUpdateListener(
                animation -> {
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                target.setVisibility(View.VISIBLE);
            }
        });
        animator.start();
    }
}
