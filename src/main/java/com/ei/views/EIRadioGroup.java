package com.ei.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link RadioGroup} filled from an {@link Adapter}: one {@link EIRadioButton} per item of the
 * adapter, labelled with the item. The selection is given as the adapter item.
 */
public class EIRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    public interface OnItemSelectedListener {
        void onItemSelected(Object item);
    }

    private Adapter adapter;
    private final List<OnItemSelectedListener> onItemSelectedListeners = new ArrayList<>();
    private boolean notifySelection = true;

    public EIRadioGroup(Context context) {
        this(context, null);
    }

    public EIRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCheckedChangeListener(this);
    }

    /**
     * Replaces the radio buttons with one button per item of the adapter
     */
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        clearCheck();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            final EIRadioButton radioButton = new EIRadioButton(getContext());
            radioButton.setId(View.generateViewId());
            radioButton.setText(String.valueOf(adapter.getItem(position)));
            addView(radioButton);
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void addOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListeners.add(listener);
    }

    /**
     * @return the position of the checked button, or -1 if none is checked
     */
    public int getSelectedItemPosition() {
        final int checkedId = getCheckedRadioButtonId();
        if (checkedId == View.NO_ID) {
            return -1;
        }
        return indexOfChild(findViewById(checkedId));
    }

    /**
     * @return the adapter item of the checked button, or null if none is checked
     */
    public Object getSelectedItem() {
        final int position = getSelectedItemPosition();
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return null;
        }
        return adapter.getItem(position);
    }

    /**
     * Checks the button at the given position
     *
     * @param position the position of the button, a negative one clears the selection
     * @param notify   whether the listeners are told of the selection
     */
    public void setSelection(int position, boolean notify) {
        notifySelection = notify;
        if (position < 0 || position >= getChildCount()) {
            clearCheck();
        } else {
            check(getChildAt(position).getId());
        }
        notifySelection = true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (!notifySelection || checkedId == View.NO_ID) {
            return;
        }
        final RadioButton checked = findViewById(checkedId);
        if (checked == null || !checked.isChecked()) {
            return;
        }
        final Object item = getSelectedItem();
        for (OnItemSelectedListener listener : new ArrayList<>(onItemSelectedListeners)) {
            listener.onItemSelected(item);
        }
    }

    /**
     * Lays the child out to share the width of the group equally with its siblings
     */
    protected void setSameWeightHorizontally(View child) {
        final LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        child.setLayoutParams(params);
    }

    /**
     * Lays the child out to take only the width of its content
     */
    protected void wrapHorizontally(View child) {
        final LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f);
        child.setLayoutParams(params);
    }
}
