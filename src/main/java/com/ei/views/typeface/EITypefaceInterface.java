package com.ei.views.typeface;

import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.views.EITypefaceType;

/**
 * A text view that uses custom fonts (asset paths) per text style.
 */
public interface EITypefaceInterface {

    /**
     * @return the asset path of the font for the style, or null to keep the system font
     */
    String getCustomFont(EITypefaceType typefaceType);

    void styleTextView(TextView textView, EITypefaceInterface typedViewSettings, AttributeSet attrs, int defStyleAttr, int defStyleRes);

    void styleTextViewTextAppearance(TextView textView, EITypefaceInterface typedViewSettings, int resId);
}
