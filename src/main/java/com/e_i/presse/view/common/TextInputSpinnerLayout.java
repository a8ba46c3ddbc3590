/*
 * Pairs a label with a Spinner and reports selections to one weakly held listener. The constructor
 * reads layout attributes, then inflates. The spinner stays disabled until setItemsArray supplies
 * items through setItems, which applies the dropdown layout and an optional default position.
 * onItemSelected forwards each spinner selection, passing this layout rather than the spinner as
 * the source view.
 */
package com.e_i.presse.view.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.e_i.presse.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class TextInputSpinnerLayout extends ConstraintLayout implements AdapterView.OnItemSelectedListener {

    public interface OnItemChosenListener {
        void onItemChosen(View view, Object chosenItem, int position);
    }

    private TextView label;

    private Spinner spinner;

    /**
     * Resource ids for the item and dropdown rows; 0 means unset, and readAttributes replaces 0
     * with the platform's simple spinner layouts.
     */
    private int itemLayout = 0;
    private int dropdownLayout = 0;

    /**
     * Weak, so the listener must be kept alive elsewhere; once it is collected, selections are
     * silently dropped.
     */
    private WeakReference<OnItemChosenListener> listenerReference;

    public TextInputSpinnerLayout(Context context) {
        this(context, null);
    }

    public TextInputSpinnerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputSpinnerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(context, attrs);
        initializeLayout(context);
    }

    private void initializeLayout(Context context) {
        inflate(context, R.layout.text_input_spinner_layout, this);

        // Children are taken by index, so the inflated layout must hold the label first and the
        // spinner second; any other order fails at these casts.
        this.label = (TextView) this.getChildAt(0);
        this.spinner = (Spinner) this.getChildAt(1);
        this.spinner.setOnItemSelectedListener(this);
        // Disabled until items arrive, so an empty spinner cannot be opened; setItems enables it
        // again.
        this.spinner.setEnabled(false);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextInputSpinnerLayout);

            // Index 1: item layout, index 0: dropdown layout
            itemLayout = a.getResourceId(1, 0);
            dropdownLayout = a.getResourceId(0, 0);

            a.recycle();
        }

        // Covers both the no-attributes case and attributes that omit the id.
        if (itemLayout == 0) {
            itemLayout = android.R.layout.simple_spinner_item;
        }

        if (dropdownLayout == 0) {
            dropdownLayout = android.R.layout.simple_spinner_dropdown_item;
        }
    }

    private void setItems(ArrayAdapter<?> itemsArray, int defaultItemPosition) {
        // A null adapter leaves the spinner disabled and its adapter unchanged.
        if (itemsArray != null) {
            itemsArray.setDropDownViewResource(this.dropdownLayout);
            this.spinner.setAdapter(itemsArray);

            // Out-of-range defaults are ignored: with 3 items, -1 or 3 leave the spinner's own
            // initial selection in place.
            if (defaultItemPosition >= 0 && defaultItemPosition < itemsArray.getCount()) {
                this.spinner.setSelection(defaultItemPosition);
            }

            this.spinner.setEnabled(true);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (listenerReference != null && listenerReference.get() != null) {
            // Passes the adapter's item at that position, so for the resource overload it is the
            // CharSequence from the array.
            listenerReference.get().onItemChosen(this, parent.getItemAtPosition(position), position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do yet right now
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Keeps the spinner's enabled state in step with the layout's.
        this.spinner.setEnabled(enabled);
    }

    public void setItemsArray(@ArrayRes int arrayId, int defaultItemPosition) {
        // Each call builds a new adapter with the configured item layout, replacing any earlier
        // one.
        setItems(ArrayAdapter.createFromResource(this.getContext(), arrayId, itemLayout), defaultItemPosition);
    }

    public void setItemsArray(List<?> list, int defaultItemPosition) {
        setItems(new ArrayAdapter<>(this.getContext(), itemLayout, list), defaultItemPosition);
    }

    public Object getSelectedItem() {
        return this.spinner.getSelectedItem();
    }

    public int getSelectionItemPosition() {
        return this.spinner.getSelectedItemPosition();
    }

    public void setLabelText(@StringRes int stringId) {
        setLabelText(this.getResources().getString(stringId));
    }

    public void setLabelText(String labelTextString) {
        this.label.setText(labelTextString);
    }

    public void setListener(OnItemChosenListener listener) {
        this.listenerReference = new WeakReference<>(listener);
    }

    public void setSelection(int position) {
        if (this.spinner != null) {
            this.spinner.setSelection(position);
        }
    }
}
