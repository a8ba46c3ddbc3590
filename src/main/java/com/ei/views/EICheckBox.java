package com.ei.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class EICheckBox extends AppCompatCheckBox implements EIStyleStateInterface, EIStateErrorInterface {

    protected static final int DEFAULT_STYLE_ATTR = android.R.attr.checkboxStyle;
    // null while the super constructor runs
    private final EIStyleStates styleStates;

    public EICheckBox(Context context) {
        this(context, null);
    }

    public EICheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_STYLE_ATTR);
    }

    public EICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        styleStates = new EIStyleStates(this, context, attrs, defStyleAttr);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + (isInError() ? 1 : 0));
        if (isInError()) {
            mergeDrawableStates(drawableState, EIStyleStates.ERROR_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        refreshStyleState();
    }

    @Override
    public void refreshStyleState() {
        if (styleStates != null) {
            styleStates.refreshStyleState();
        }
    }

    @Override
    public boolean isInError() {
        return styleStates != null && styleStates.isInError();
    }

    @Override
    public void setInError(boolean isInError) {
        styleStates.setInError(isInError);
    }
}
