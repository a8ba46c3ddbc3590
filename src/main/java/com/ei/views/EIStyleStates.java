package com.ei.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ei.R;

import java.util.Arrays;

/**
 * The text appearance that the EIStyleState attributes give each drawable state of an EI widget, and its error state:
 * the logic of {@link EITextView}, shared by the EI widgets that extend another AppCompat view.
 */
final class EIStyleStates {

    static final int[] ERROR_STATE_SET = {R.attr.state_error};
    private final TextView view;
    private final int defaultStyleId;
    private final int pressedStyleId;
    private final int focusStyleId;
    private final int errorStyleId;
    private final int disabledStyleId;
    private final int selectedStyleId;
    private boolean inError = false;

    EIStyleStates(TextView view, Context context, AttributeSet attrs, int defStyleAttr) {
        this.view = view;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EIStyleState, defStyleAttr, 0);
        defaultStyleId = a.getResourceId(R.styleable.EIStyleState_styleDefault, -1);
        pressedStyleId = a.getResourceId(R.styleable.EIStyleState_stylePressed, -1);
        focusStyleId = a.getResourceId(R.styleable.EIStyleState_styleFocus, -1);
        errorStyleId = a.getResourceId(R.styleable.EIStyleState_styleError, -1);
        disabledStyleId = a.getResourceId(R.styleable.EIStyleState_styleDisabled, -1);
        selectedStyleId = a.getResourceId(R.styleable.EIStyleState_styleSelected, -1);

        a.recycle();
    }

    @SuppressWarnings("deprecation")
    void refreshStyleState() {
        final int[] states = view.getDrawableState();
        Arrays.sort(states);

        boolean disabled = Arrays.binarySearch(states, android.R.attr.state_enabled) <= -1;
        boolean error = Arrays.binarySearch(states, R.attr.state_error) > -1;
        boolean focused = Arrays.binarySearch(states, android.R.attr.state_focused) > -1;
        boolean pressed = Arrays.binarySearch(states, android.R.attr.state_pressed) > -1;
        boolean selected = Arrays.binarySearch(states, android.R.attr.state_selected) > -1;

        Context context = view.getContext();
        if (disabled && disabledStyleId > 0) {
            view.setTextAppearance(context, disabledStyleId);
        } else if (pressed && pressedStyleId > 0) {
            view.setTextAppearance(context, pressedStyleId);
        } else if (error && errorStyleId > 0) {
            view.setTextAppearance(context, errorStyleId);
        } else if (selected && selectedStyleId > 0) {
            view.setTextAppearance(context, selectedStyleId);
        } else if (focused && focusStyleId > 0) {
            view.setTextAppearance(context, focusStyleId);
        } else if (defaultStyleId > 0) {
            view.setTextAppearance(context, defaultStyleId);
        }
    }

    boolean isInError() {
        return inError;
    }

    void setInError(boolean isInError) {
        if (inError != isInError) {
            inError = isInError;
            view.refreshDrawableState();
        }
    }
}
