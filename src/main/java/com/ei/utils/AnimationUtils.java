/*
 * Builds ValueAnimators that ease a view's layout height and its top and bottom margins as ints
 * with accelerate-decelerate interpolation, writing each frame's value into the view's layout
 * params so the view lays out again. animateViewHeight runs the height animator alone and holds
 * the view on a hardware layer for the run. animateViewHeightAndMargins runs height, top margin
 * and bottom margin together in one AnimatorSet without the layer change. Height starts from the
 * measured height and margins from the current margins.
 */
package com.ei.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Animation factory.
 */
public class AnimationUtils {

    /** 200 */
    public static long ANIMATION_DELAY = 200;
    /** 300 */
    public static long SHORT_DURATION = 300;
    /** 600 */
    public static long MEDIUM_DURATION = 600;
    /** 900 */
    public static long LONG_DURATION = 900;
    /** 1500 */
    public static long VERY_LONG_DURATION = 1500;

    /**
     * Passes a null duration, so the ValueAnimator default duration applies.
     */
    public static void animateViewHeight(final View view, int targetHeight, final Animator.AnimatorListener listener) {
        animateViewHeight(view, targetHeight, null, listener);
    }

    public static void animateViewHeight(final View view, int targetHeight, Long duration, final Animator.AnimatorListener listener) {
        ValueAnimator animator = getHeightAnimator(view, targetHeight, duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        // Captured before start so the end callback can restore whatever layer type the view had,
        // e.g. LAYER_TYPE_NONE, instead of leaving it on a hardware layer.
        final int initialLayerType = view.getLayerType();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(initialLayerType, null);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
        });

        animator.start();
    }

    /**
     * No duration is set here, so all three animators use the default and finish together. The
     * listener is on the set, so it gets one start and one end for the whole group.
     */
    public static void animateViewHeightAndMargins(final View view, int targetHeight, int topTargetMargin, int bottomTargetMargin, final Animator.AnimatorListener listener) {
        AnimatorSet animators = new AnimatorSet();
        if (listener != null) {
            animators.addListener(listener);
        }

        ValueAnimator heightAnimator = getHeightAnimator(view, targetHeight, null);
        ValueAnimator topAnimator = getTopMarginAnimator(view, topTargetMargin);
        ValueAnimator bottomAnimator = getBottomMarginAnimator(view, bottomTargetMargin);

        animators.playTogether(heightAnimator, topAnimator, bottomAnimator);

        animators.start();
    }

    private static ValueAnimator getBottomMarginAnimator(final View view, int targetMarginBottom) {
        ValueAnimator animator = new ValueAnimator();
        ViewGroup.LayoutParams currentParams = view.getLayoutParams();
        // start from the current bottom margin
        int initialMargin = currentParams instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) currentParams).bottomMargin : 0;
        // A view whose params are not MarginLayoutParams starts from 0, and its updates are
        // skipped below.
        animator.setIntValues(initialMargin, targetMarginBottom);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                // Checked again on every frame because the view's params may be replaced while the
                // animation runs.
                if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    return;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.bottomMargin = val;
                // Setting the params again makes the view lay out again; changing the margin field
                // alone does not.
                view.setLayoutParams(lp);
            }
        });
        return animator;
    }

    /**
     * Starts from getMeasuredHeight, so a view that has not been measured animates up from 0.
     */
    public static ValueAnimator getHeightAnimator(View view, int targetHeight, Long duration) {
        return getHeightAnimator(view, view.getMeasuredHeight(), targetHeight, duration);
    }

    private static ValueAnimator getTopMarginAnimator(final View view, int targetMarginTop) {
        ValueAnimator animator = new ValueAnimator();
        ViewGroup.LayoutParams currentParams = view.getLayoutParams();
        // start from the current top margin
        int initialMargin = currentParams instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) currentParams).topMargin : 0;
        animator.setIntValues(initialMargin, targetMarginTop);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    return;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                lp.topMargin = val;
                view.setLayoutParams(lp);
            }
        });
        return animator;
    }

    /**
     * Going from 100 to 300 px, the value passes through the ints in between, slow at both ends. A
     * null duration keeps the animator default.
     */
    public static ValueAnimator getHeightAnimator(final View view, int initialHeight, int targetHeight, Long duration) {
        ValueAnimator animator = new ValueAnimator();
        animator.setIntValues(initialHeight, targetHeight);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The view must already have layout params, or this line throws on the first
                // frame.
                layoutParams.height = val;
                // The params object is changed in place, so requestLayout is needed to apply the
                // new height.
                view.requestLayout();
            }
        });
        if (duration != null) {
            animator.setDuration(duration);
        }
        return animator;
    }
}
