package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.ei.R;

import java.util.Arrays;

public class EIRadioButton extends AppCompatRadioButton implements EIStyleStateInterface, EIStateErrorInterface {

    protected static final int DEFAULT_STYLE_ATTR = android.R.attr.radioButtonStyle;
    private static final int[] ERROR_STATE_SET = {R.attr.state_error};
    private final int defaultStyleId;
    private final int pressedStyleId;
    private final int focusStyleId;
    private final int errorStyleId;
    private final int disabledStyleId;
    private final int selectedStyleId;
    private boolean inError = false;

    public EIRadioButton(Context context) {
        this(context, null);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Ask super for a drawable state array
        int extras = (isInError() ? 1 : 0);
        final int[] drawableState = super.onCreateDrawableState(extraSpace + extras);
        if (isInError()) {
            View.mergeDrawableStates(drawableState, ERROR_STATE_SET);
        }

        return drawableState;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        refreshStyleState();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void refreshStyleState() {
        final int[] states = getDrawableState();
        Arrays.sort(states);

        boolean disabled = Arrays.binarySearch(states, android.R.attr.state_enabled) <= -1;
        boolean error = Arrays.binarySearch(states, R.attr.state_error) > -1;
        boolean focused = Arrays.binarySearch(states, android.R.attr.state_focused) > -1;
        boolean pressed = Arrays.binarySearch(states, android.R.attr.state_pressed) > -1;
        boolean selected = Arrays.binarySearch(states, android.R.attr.state_selected) > -1;

        if (disabled && disabledStyleId > 0) {
            setTextAppearance(getContext(), disabledStyleId);
        } else if (pressed && pressedStyleId > 0) {
            setTextAppearance(getContext(), pressedStyleId);
        } else if (error && errorStyleId > 0) {
            setTextAppearance(getContext(), errorStyleId);
        } else if (selected && selectedStyleId > 0) {
            setTextAppearance(getContext(), selectedStyleId);
        } else if (focused && focusStyleId > 0) {
            setTextAppearance(getContext(), focusStyleId);
        } else if (defaultStyleId > 0) {
            setTextAppearance(getContext(), defaultStyleId);
        }
    }

    @Override
    public boolean isInError() {
        return inError;
    }

    @Override
    public void setInError(boolean isInError) {
        if (inError != isInError) {
            inError = isInError;
            refreshDrawableState();
        }
    }


    public EIRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_STYLE_ATTR);
    }

    public EIRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EIStyleState, defStyleAttr, 0);
        defaultStyleId = a.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
        pressedStyleId = a.getResourceId(R.styleable.EIStyleState_stylePressed, -1);
        focusStyleId = a.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
        errorStyleId = a.getResourceId(R.styleable.EIStyleState_styleError, -1);
        disabledStyleId = a.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);
        selectedStyleId = a.getResourceId(R.styleable.EIStyleState_styleSelected, -1);

        a.recycle();
    }
}
