package com.e_i.presse.view.pdfreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.e_i.presse.view.common.ZoomViewPager;

/**
 * Pager of the (zoomable) pages of a PDF edition. A single tap on a page is reported to the click listener
 * of the pager; the pinch errors are dropped as in ZoomViewPager.
 */
public class PdfFormatReaderPagesViewPager extends ZoomViewPager {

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
}
