/*
 * A text view that layers typeface styling from EITypefaceImplementation on top of EITextView's
 * state-driven text appearances. refreshStyleState in the parent calls setTextAppearance. The
 * override here then reapplies typeface styling each time a state style is chosen, as well as once
 * from XML attributes at construction.
 */
package com.ei.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.typeface.EITypefaceImplementation;
import com.ei.views.typeface.EITypefaceInterface;

public class EITypefacedTextView extends EITextView implements EITypefaceInterface {

    public EITypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    public EITypefacedTextView(Context context, AttributeSet attrs, boolean defaultExtraStrikePaintFlag) {
        this(context, attrs, android.R.attr.textViewStyle, defaultExtraStrikePaintFlag);
    }

    public EITypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, false);
    }

    public EITypefacedTextView(Context context, AttributeSet attrs, int defStyleAttr, boolean defaultExtraStrikePaintFlag) {
        // EITextView reads its state style IDs in its own constructor before the typeface styling
        // from attributes runs here.
        super(context, attrs, defStyleAttr);
        styleTextView(this, this, attrs, defStyleAttr, 0);
        if (defaultExtraStrikePaintFlag) {
            // ORs SUBPIXEL_TEXT_FLAG into the existing paint flags; no other flag is set.
            setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    @Override
    public String getCustomFont(EITypefaceType EITypefaceType) {
        return null;
    }

    @Override
    public void styleTextView(TextView textView, EITypefaceInterface typedViewSettings, AttributeSet attrs, int defStyleAttr, int defStyleRes) {

        new EITypefaceImplementation().styleTextView(textView, typedViewSettings, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        styleTextViewTextAppearance(this, this, resId);
    }

    @Override
    public void styleTextViewTextAppearance(TextView textView, EITypefaceInterface typedViewSettings, int resId) {
        new EITypefaceImplementation().styleTextViewTextAppearance(textView, typedViewSettings, resId);
    }
}
