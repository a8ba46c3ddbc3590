package com.e_i.presse.view.utils;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.e_i.presse.R;

public class ViewUtils
{
    /**
     * Start a color change animation on a scroll view.
     * @param colorChangeView The view on which to change the color (may be null).
     * @param scrollLimit The limit from which the animation is triggered.
     * @param startColorId The start color.
     * @param endColorId The end color.
     * @param oldScrollY The old scroll Y value.
     * @param currentScrollY The current scroll Y value.
     * @return Return true if the animation has been started, false otherwise.
     */
    public static boolean animateColorChangeOnScroll(final View colorChangeView, float scrollLimit, int startColorId, int endColorId, float oldScrollY, float currentScrollY)
    {
        // The two values are interpolated as packed ARGB colour ints and applied directly as the
        // background colour, so they must be colours, not resource ids.
        ValueAnimator animation = ValueAnimator.ofObject(new ArgbEvaluator(), startColorId, endColorId);
        animation.setDuration(200);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animator)
            {
                    // A null view still lets the animation run, and the method still returns true.
                    if (colorChangeView != null)
                    {
                        colorChangeView.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                }
            });

        // Starts only when the scroll crosses the limit. With limit 100: 120 -> 80 starts, 80 ->
        // 90 does not, 100 -> 120 starts. A current value exactly on the limit never starts it.
        if ((currentScrollY < scrollLimit && ! (oldScrollY < scrollLimit)) ||
                (currentScrollY > scrollLimit && ! (oldScrollY > scrollLimit)))
        {
            animation.start();

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Show a toast for click on the read later button.
     * @param context The context.
     * @param added True if the content has been added to readlater content.
     */
    public static void showToastForClickOnReadLaterButton(Context context, boolean added)
    {
        // The context must be non-null because getString is called on it.
        Toast.makeText(context, context.getString(added ? R.string.readlater_label_added: R.string.readlater_label_removed),
                Toast.LENGTH_SHORT).show();
    }
}
