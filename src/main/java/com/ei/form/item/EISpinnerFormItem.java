/*
 * Wraps an Android Spinner as a form item whose value is the selected item's string form and which
 * counts as empty when nothing is selected. A typed listener from the caller is attached through
 * an adapter listener. Unless told to skip one callback, that adapter listener passes the selected
 * item to the typed listener and then notifies the form item listeners. Save and restore work by
 * selection position.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ei.views.EIStateErrorInterface;

public class EISpinnerFormItem<T> extends EIGenericFormItem implements EIWidgetInterface<Spinner>, EIFormItemEditableInterface {

    public interface OnItemSelectedListener<T1> {
        public void onItemSelected(T1 item);
    }

    protected final Spinner spinner;
    /**
     * One-shot flag: the next onItemSelected callback is swallowed and the flag is cleared, so a
     * selection the code makes itself can be kept from reaching listeners.
     */
    boolean ignoreNextInput = false;

    public EISpinnerFormItem(Spinner spinner, View container) {
        this(spinner, null, container);
    }

    @Override
    public boolean isInError() {
        if (getWidget() instanceof EIStateErrorInterface) {
            return ((EIStateErrorInterface) getWidget()).isInError();
        } else {
            return super.isInError();
        }
    }

    @Override
    public void setInError(boolean inError) {
        super.setInError(inError);
        if (getWidget() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getWidget()).setInError(inError);
        }
        if (getTitle() instanceof EIStateErrorInterface) {
            ((EIStateErrorInterface) getTitle()).setInError(inError);
        }
    }

    public void setOnItemSelectedListener(final EISpinnerFormItem.OnItemSelectedListener<T> listener) {
        setOnItemSelectedListener(listener, false);
    }

    public EISpinnerFormItem(Spinner spinner, TextView label, View container) {
        super(container, label);
        this.spinner = spinner;
    }

    @Override
    public Spinner getWidget() {
        return spinner;
    }

    /**
     * Replaces any adapter listener set earlier on the spinner. The listener must not be null,
     * because it is called without a check.
     */
    public void setOnItemSelectedListener(final EISpinnerFormItem.OnItemSelectedListener<T> listener, boolean ignoreNextInput) {
        this.ignoreNextInput = ignoreNextInput;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (EISpinnerFormItem.this.ignoreNextInput) {
                    EISpinnerFormItem.this.ignoreNextInput = false;
                } else {
                    // The typed listener runs before the form listeners, which receive the item's
                    // toString through getValue.
                    listener.onItemSelected((T) parent.getItemAtPosition(position));
                    for (EIFormItemListener formItemListener : EISpinnerFormItem.this.getListeners()) {
                        formItemListener.onItemValueChanged(EISpinnerFormItem.this.getValue());
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

    }

    @Override
    public T getObject() {
        return (T) spinner.getSelectedItem();
    }

    @Override
    public Object getValue() {
        return getObject() != null ? getObject().toString() : null;
    }

    @Override
    public boolean isEmpty() {
        return getObject() == null;
    }

    @Override
    public void saveValue() {
        // Stores the position, so restoring assumes the adapter holds the same items in the same
        // order.
        setRawRestoreValue(getWidget().getSelectedItemPosition());
    }

    public void setIgnoreNextInput(boolean ignoreNextInput) {
        this.ignoreNextInput = ignoreNextInput;
    }

    @Override
    public void setValueFrom(EIGenericFormItem gif) {
        getWidget().setSelection((Integer) gif.getRawRestoreValue());
    }
}
