/*
 * Keeps one style flag, whether the validate button sits on the left, in a single lazily created
 * instance that callers reach through getInstance and change through the setter.
 */
package com.ei.style;

import android.content.Context;

/**
 * Current style settings. Singleton.
 */
public class EIStyle {

    private static EIStyle eiStyle;
    private boolean isValidateButtonOnLeft;

    private EIStyle(Context context) {
        isValidateButtonOnLeft = false;
    }

    public static EIStyle getInstance(Context context) {
        if (eiStyle == null) {
            eiStyle = new EIStyle(context);
        }
        return eiStyle;
    }

    public boolean isValidateButtonOnLeft() {
        return isValidateButtonOnLeft;
    }

    /**
     * The Boolean is unboxed here, so passing null throws NullPointerException.
     */
    public void setValidateButtonOnLeft(Boolean validateButtonOnLeft) {
        isValidateButtonOnLeft = validateButtonOnLeft;
    }
}
