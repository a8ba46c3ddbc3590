/*
 * Makes page changes run over a fixed time with deceleration, whatever duration ViewPager asks
 * for, and can block scrolling in one direction. Both constructors swap ViewPager's private
 * mScroller field by reflection for a FixedDurationScroller; if that fails, an error is logged and
 * the stock scroller stays. scrollTo then drops any move against the direction set by
 * setScrollDirection.
 */
package com.ei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import com.ei.utils.Log;

import java.lang.reflect.Field;

public class EISlowViewPager extends ViewPager {

    private SCROLL_DIRECTION scrollDirection = SCROLL_DIRECTION.BOTH;

    /**
     * In milliseconds, as Scroller durations are.
     */
    private static final int SCROLL_DURATION = 1000;  // Smaller number = faster scrolling

    public enum SCROLL_DIRECTION {BOTH, RIGHT, LEFT}

    public EISlowViewPager(Context context) {
        super(context);
        setFixedDurationScroller();
    }

    public EISlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFixedDurationScroller();
    }

    private void setFixedDurationScroller() {
        try {
            Class<?> viewpager = ViewPager.class;
            Field scroller = viewpager.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new FixedDurationScroller(getContext(), getDuration()));
        } catch (Exception e) {
            Log.e("SlowPager - Reflection did not work.");
        }
    }

    /**
     * Only read when the scroller is installed during construction.
     */
    public int getDuration() {
        return SCROLL_DURATION;
    }

    @Override
    public void scrollTo(int x, int y) {
        // LEFT ignores any x beyond the current scroll position and RIGHT any x below it; e.g.
        // with LEFT at scrollX 500, scrollTo(800, 0) does nothing while scrollTo(200, 0) goes
        // through.
        switch (scrollDirection) {
            case LEFT:
                if (x > getScrollX())
                    return;
                break;
            case RIGHT:
                if (x < getScrollX())
                    return;
                break;
            default:
                break;
        }
        super.scrollTo(x, y);

    }

    public class FixedDurationScroller extends Scroller {

        private final int fixedDuration;

        public FixedDurationScroller(Context context, int fixedDuration) {
            super(context, new DecelerateInterpolator());
            this.fixedDuration = fixedDuration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The duration ViewPager computes is ignored in favour of the fixed one.
            super.startScroll(startX, startY, dx, dy, fixedDuration);
        }

    }

    public void setScrollDirection(SCROLL_DIRECTION scrollDirection) {
        this.scrollDirection = scrollDirection;
    }
}
