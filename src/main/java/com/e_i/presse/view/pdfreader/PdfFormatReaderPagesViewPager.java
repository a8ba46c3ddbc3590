package com.e_i.presse.view.pdfreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the (zoomable) pages of a PDF edition. A single tap on a page is reported to the click listener
 * of the pager, and the "pointerIndex out of range" errors of a pinch ending during a swipe are dropped.
 */
public class PdfFormatReaderPagesViewPager extends ViewPager {

    private final GestureDetector tapDetector;

    public PdfFormatReaderPagesViewPager(Context context) {
        this(context, null);
    }

    public PdfFormatReaderPagesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
