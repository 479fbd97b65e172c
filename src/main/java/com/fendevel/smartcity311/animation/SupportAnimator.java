package com.fendevel.smartcity311.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * A circular reveal of a view, from a start radius to an end radius around a centre point, run by
 * the platform's reveal animator. reverse() gives the same reveal run backwards.
 */
public class SupportAnimator {

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();

        void onAnimationCancel();

        void onAnimationRepeat();
    }

    private final View view;
    private final int centerX, centerY;
    private final float startRadius, endRadius;
    private final Animator animator;

    SupportAnimator(View view, int centerX, int centerY, float startRadius, float endRadius) {
        this.view = view;
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
        this.animator = android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY,
                startRadius, endRadius);
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    public void setDuration(int duration) {
        animator.setDuration(duration);
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void addListener(final AnimatorListener listener) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.onAnimationRepeat();
            }
        });
    }

    /**
     * A new animator for the same reveal from the end radius back to the start radius.
     */
    public SupportAnimator reverse() {
        return new SupportAnimator(view, centerX, centerY, endRadius, startRadius);
    }
}
