/*
 * Wraps a CompoundButton as a checkable form item. Each change of checked state is broadcast to
 * the item's listeners, and the checked state is saved and restored as a Boolean through the raw
 * restore value.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.CompoundButton;

import com.ei.views.EIStateErrorInterface;

public class EICheckboxFormItem extends EIGenericFormItem implements EIWidgetInterface<CompoundButton>, EIFormItemEditableInterface {

	private final CompoundButton checkbox;

	public EICheckboxFormItem(CompoundButton checkbox, View layout) {
		super(layout, null);
		this.checkbox = checkbox;
		// Fires on every change of checked state, including one made by setValueFrom through
		// setChecked. Each listener receives the new Boolean.
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				for (EIFormItemListener listener : getListeners()) {
					listener.onItemValueChanged(isChecked);
				}
			}
		});
	}

	@Override
	public Object getObject() {
		// Requirements receive the CompoundButton itself rather than its checked Boolean. getValue
		// gives the Boolean instead.
		return checkbox;
	}

	@Override
    public CompoundButton getWidget() {
		return checkbox;
	}

	public Boolean isChecked() {
		return checkbox.isChecked();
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
		return false;
	}

	@Override
	public void setInError(boolean inError) {
		super.setInError(inError);
		if (getWidget() instanceof EIStateErrorInterface) {
			((EIStateErrorInterface) getWidget()).setInError(inError);
		}
	}

	@Override
	public void saveValue() {
		setRawRestoreValue(isChecked());
	}

	@Override
	public void setValueFrom(EIGenericFormItem item) {
		// The source item must hold a Boolean saved by a checkbox's saveValue. A null raw value
		// would fail when it is unboxed here.
		getWidget().setChecked((Boolean) item.getRawRestoreValue());
	}

	@Override
	public Object getValue() {
		return getWidget().isChecked();
	}
	
}
