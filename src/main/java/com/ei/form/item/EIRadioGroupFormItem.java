/*
 * A form item over an EIRadioGroup. The selected item is the checked object and its string form is
 * the request value. setOnItemSelectedListener wraps the caller's listener so that one selection
 * can be skipped through ignoreNextInput; otherwise the wrapper also notifies every item listener.
 * Save and restore go through the selected position.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ei.views.EIRadioGroup;
import com.ei.views.EIStateErrorInterface;

import java.util.ArrayList;
import java.util.List;

public class EIRadioGroupFormItem<T> extends EIGenericFormItem implements EIWidgetInterface<RadioGroup>, EIFormItemEditableInterface {

	public interface OnItemSelectedListener<T1> {
		void onItemSelected(T1 itemSelected);
	}

	protected final EIRadioGroup eiRadioGroup;
	protected final List<RadioButton> radioButtonsList = new ArrayList<RadioButton>();
	/**
	 * When true, the next selection event reaches no one and the flag resets to false.
	 */
	boolean ignoreNextInput = false;

	public EIRadioGroupFormItem(EIRadioGroup eiRadioGroup, TextView title, View layout) {
		super(layout, title);
		this.eiRadioGroup = eiRadioGroup;
	}

	@Override
	public Object getObject() {
		return eiRadioGroup.getSelectedItem();
	}

	@Override
	public EIRadioGroup getWidget() {
		return eiRadioGroup;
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
	public boolean isEmpty() {
		// Empty means nothing is selected.
		return getObject() == null;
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

	public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener) {
		setOnItemSelectedListener(listener, false);
	}

	public void setIgnoreNextInput(boolean ignoreNextInput) {
		this.ignoreNextInput = ignoreNextInput;
	}

	public void setOnItemSelectedListener(final OnItemSelectedListener<T> listener, boolean ignoreNextInput) {
		// The flag is set even when listener is null, in which case no wrapper is registered.
		this.ignoreNextInput = ignoreNextInput;
		if (listener != null) {
			eiRadioGroup.addOnItemSelectedListener(new EIRadioGroup.OnItemSelectedListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemSelected(Object item) {
					if (EIRadioGroupFormItem.this.ignoreNextInput) {
						EIRadioGroupFormItem.this.ignoreNextInput = false;
					} else {
						listener.onItemSelected((T) item);
						for (EIFormItemListener listener : EIRadioGroupFormItem.this.getListeners()) {
							// Item listeners get the string from getValue, while the typed
							// listener above gets the selected object.
							listener.onItemValueChanged(EIRadioGroupFormItem.this.getValue());
						}
					}
				}
			});
		}
	}

	@Override
	public void saveValue() {
		// Saves the selected position as an Integer. setValueFrom unboxes it, so the source item
		// must have saved first.
		setRawRestoreValue(getWidget().getSelectedItemPosition());
	}

	@Override
	public void setValueFrom(EIGenericFormItem item) {
		getWidget().setSelection((Integer) item.getRawRestoreValue(), false);
	}

	@Override
    public Object getValue() {
        // The request value is the selected item's toString, or null when nothing is selected.
        return getWidget().getSelectedItem() != null ? getWidget().getSelectedItem().toString() : null;
    }

}
