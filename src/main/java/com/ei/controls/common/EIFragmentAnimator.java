package com.ei.controls.common;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ei.EIApplication;
import com.ei.R;

/**
 * Keeps four animation resource ids and writes them into the fragment arguments. The longest one
 * can later size a no-op animation for nested transactions. -1 marks an absent animation.
 */
public class EIFragmentAnimator {
    private static final int UNUSED = -1;
    private static final String inString = "ei-in";
    private static final String outString = "ei-out";
    private static final String popInString = "ei-popIn";
    private static final String popOutString = "ei-popOut";

    private int in;
    private int out;
    private int popIn;
    private int popOut;

    public EIFragmentAnimator(final int in, final int out, final int popIn, final int popOut) {
        // Base constructor
        this.in = in;
        this.out = out;
        this.popIn = popIn;
        this.popOut = popOut;
    }

    public EIFragmentAnimator(final int in, final int out) {
        // Convenience constructor when there are no pop animations
        this(in, out, UNUSED, UNUSED);
    }

    static private EIFragmentAnimator retrieveFromBundle(final Bundle bundle) {
        // If the bundle is not here, calling getInt would throw a NullPointerException
        // Create an empty instance which leaves other frames to fall back to their UNUSED internal value
        if (bundle == null) {
            // -1 matches UNUSED, so every duration read from this instance is 0.
            return new EIFragmentAnimator(-1, -1);
        }

        // Otherwise just read from the bundle
        final int in = bundle.getInt(inString, UNUSED);
        final int out = bundle.getInt(outString, UNUSED);
        final int popIn = bundle.getInt(popInString, UNUSED);
        final int popOut = bundle.getInt(popOutString, UNUSED);

        return new EIFragmentAnimator(in, out, popIn, popOut);
    }

    static public long getAnimationDuration(final int animation) {
        // Absent animations count as 0 ms, so they never raise the maximum.
        if (animation == UNUSED) {
            return 0;
        }

        // The resource is loaded again on every call to read its duration.
        final Animation anim = AnimationUtils.loadAnimation(EIApplication.getResourcesContext(), animation);
        return anim.getDuration();
    }

    static public long getMaxAnimationDuration(final Fragment fragment) {
        // Compute the max animation duration from the animations stored in the fragment arguments.
        return EIFragmentAnimator.retrieveFromBundle(fragment.getArguments()).getMaxAnimationDuration();
    }

    /**
     * Returns the smallest no-op that is at least the duration: 250 gives 300 and 700 gives 1000.
     * Anything above 1000 gets the 2000 one, even when longer.
     */
    static public int getOptimalNoAnim(final long duration) {
        // Pick the shortest no-op animation covering the requested duration
        if (duration == 300) {
            return R.anim.no_anim_300;
        }

        if (duration <= 100) {
            return R.anim.no_anim_100;
        }

        if (duration <= 300) {
            return R.anim.no_anim_300;
        }

        if (duration <= 600) {
            return R.anim.no_anim_600;
        }

        if (duration <= 1000) {
            return R.anim.no_anim_1000;
        }

        return R.anim.no_anim_2000;
    }

    static public void applyMinDurationNestedTransaction(final FragmentTransaction transaction, final Fragment fragment) {
        // Get the max animation duration from all the nested animations in this EIFragmentAnimator
        final long requiredNoAnimDuration = EIFragmentAnimator.getMaxAnimationDuration(fragment);

        // Don't bother to apply a noAnim animation if there's no custom animations defined.
        if (requiredNoAnimDuration == 0) {
            return;
        }

        // Get the optimal no-op animation
        final int optimalResId = EIFragmentAnimator.getOptimalNoAnim(requiredNoAnimDuration);
        // All four slots share one no-op, so enter, exit and pop each last as long as the longest
        // stored animation.
        transaction.setCustomAnimations(optimalResId, optimalResId, optimalResId, optimalResId);
    }

    private Bundle saveToBundle(Bundle bundle) {
        // Create the bundle
        if (bundle == null) {
            // Reuses the existing arguments so their other keys survive; only the four animation
            // keys are overwritten.
            bundle = new Bundle();
        }

        // Put all frame animations information in it
        bundle.putInt(inString, in);
        bundle.putInt(outString, out);
        bundle.putInt(popInString, popIn);
        bundle.putInt(popOutString, popOut);

        return bundle;
    }

    public void applyToTransaction(final FragmentTransaction transaction, final Fragment fragment) {
        // Select between the plain animations or the pops animations, popAnimations only if really requested
        if (popIn != UNUSED) {
            transaction.setCustomAnimations(in, out, popIn, popOut);

        } else {
            transaction.setCustomAnimations(in, out);
        }

        // Update or set the bundle without erasing other animations information, do that only if the state is not saved.
        if (!fragment.isStateSaved()) {
            fragment.setArguments(saveToBundle(fragment.getArguments()));
        }
    }

    /**
     * Example: in 200, out 300, popIn unused and popOut 500 give 500 ms.
     */
    public long getMaxAnimationDuration() {
        // Get the max animation duration value between all the animations
        final long inOutAnimationDurationMax = Math.max(
                EIFragmentAnimator.getAnimationDuration(in),
                EIFragmentAnimator.getAnimationDuration(out));

        final long inOutAnimationPopInDurationMax = Math.max(
                EIFragmentAnimator.getAnimationDuration(popIn),
                inOutAnimationDurationMax);

        return Math.max(
                EIFragmentAnimator.getAnimationDuration(popOut),
                inOutAnimationPopInDurationMax);
    }
}
