package com.ei.views;

import android.graphics.Typeface;

/**
 * The style of a text, for which an {@link com.ei.views.typeface.EITypefaceInterface} may give a custom font.
 */
public enum EITypefaceType {
    NORMAL,
    BOLD,
    ITALIC,
    BOLD_ITALIC;

    public static EITypefaceType fromTypeface(Typeface typeface) {
        int style = typeface == null ? Typeface.NORMAL : typeface.getStyle();
        switch (style) {
            case Typeface.BOLD:
                return BOLD;
            case Typeface.ITALIC:
                return ITALIC;
            case Typeface.BOLD_ITALIC:
                return BOLD_ITALIC;
            default:
                return NORMAL;
        }
    }
}
