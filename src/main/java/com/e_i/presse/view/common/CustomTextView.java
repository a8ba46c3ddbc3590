/*
 * Text view whose font and base size come from XML attributes, and whose size can later be scaled
 * by a zoom factor relative to that base. The constructor chain ends in readAttributes, which
 * picks a typeface by an integer code and stores the base size. setTextSizeWithZoom always scales
 * from that stored base, so repeated zooms do not compound.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.e_i.presse.R;
import com.e_i.presse.view.utils.TypefaceUtils;

public class CustomTextView extends AppCompatTextView {

    /**
     * Base size in pixels that zoom multiplies; it stays zero when no attributes were given, and
     * is then filled from the current size on the first zoom.
     */
    private float initialTextSizeDimension;

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            Typeface typeface = null;
            // Index 1: font selector, index 0: text size
            switch (a.getInteger(1, 0)) {
                case 1:
                    typeface = TypefaceUtils.loadFranklinMedium(context);
                    break;
                case 2:
                    typeface = TypefaceUtils.loadFranklinSemiBold(context);
                    break;
                case 3:
                    typeface = TypefaceUtils.loadFranklinRegular(context);
                    break;
                case 4:
                    typeface = TypefaceUtils.loadFranklinBold(context);
                    break;
                case 5:
                    typeface = TypefaceUtils.loadFranklinLight(context);
                    break;
                case 6:
                    typeface = TypefaceUtils.loadMetropolisBold(context);
                    break;
                case 7:
                    typeface = TypefaceUtils.loadMetropolisSemiBold(context);
                    break;
                case 8:
                    typeface = TypefaceUtils.loadMontserratSemiBold(context);
                    break;
                case 9:
                    typeface = TypefaceUtils.loadLiberationSansRegular(context);
                    break;
                case 10:
                    typeface = TypefaceUtils.loadLiberationSansBold(context);
                    break;
                case 11:
                    typeface = TypefaceUtils.loadFranklinItalic(context);
                    break;
            }
            if (typeface != null) {
                setTypeface(typeface);
            }
                // Falls back to the size the super constructor already applied when the attribute
                // is absent.
                initialTextSizeDimension = a.getDimension(0, getTextSize());;
            a.recycle();
        }
    }

    /**
     * A factor of 0 or less becomes 1, and values above 2 are read as percentages: with a 40px
     * base, 1.5 gives 60px, and 150 becomes 150/100 = 1.5, also 60px.
     */
    public void setTextSizeWithZoom(final float percentZoom) {
        float newPercentZoom = percentZoom;
        if (newPercentZoom <= 0.0f) {
            newPercentZoom = 1.0f;
        } else if (newPercentZoom > 2.0f) {
            newPercentZoom /= 100;
        }
        if (initialTextSizeDimension == 0.0f) {
            initialTextSizeDimension = getTextSize();
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, initialTextSizeDimension * newPercentZoom);
    }

}
