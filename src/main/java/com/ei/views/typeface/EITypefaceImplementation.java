package com.ei.views.typeface;

import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.utils.Log;
import com.ei.views.EITypefaceType;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies to a text view the custom font its {@link EITypefaceInterface} gives for the style of its current typeface.
 * Fonts are loaded from the assets once and cached.
 */
public class EITypefaceImplementation {

    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    public void styleTextView(TextView textView, EITypefaceInterface typedViewSettings, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        applyCustomFont(textView, typedViewSettings);
    }

    public void styleTextViewTextAppearance(TextView textView, EITypefaceInterface typedViewSettings, int resId) {
        applyCustomFont(textView, typedViewSettings);
    }

    private void applyCustomFont(TextView textView, EITypefaceInterface typedViewSettings) {
        if (textView.isInEditMode()) {
            return;
        }
        String font = typedViewSettings.getCustomFont(EITypefaceType.fromTypeface(textView.getTypeface()));
        if (font == null) {
            return;
        }
        Typeface typeface;
        synchronized (TYPEFACES) {
            typeface = TYPEFACES.get(font);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), font);
                    TYPEFACES.put(font, typeface);
                } catch (RuntimeException e) {
                    Log.e("Could not load font " + font);
                    return;
                }
            }
        }
        textView.setTypeface(typeface);
    }
}
