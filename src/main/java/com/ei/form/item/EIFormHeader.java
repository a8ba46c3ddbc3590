/*
 * A layout-only item, such as a section header, that has no widget and no value, is never empty,
 * and does nothing on save or restore.
 */
package com.ei.form.item;

import android.view.ViewGroup;
import android.widget.TextView;

public class EIFormHeader extends EIGenericFormItem implements EIWidgetInterface<TextView> {

	public EIFormHeader(ViewGroup layout) {
		super(layout, null);
	}

	@Override
	public Object getObject() {
		return null;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public void saveValue() {

	}

	@Override
	public void setValueFrom(EIGenericFormItem item) {

	}

	@Override
	public Object getValue() {
	    return null;
	}

	@Override
	public TextView getWidget() {
		// There is no widget, so callers must allow for a null TextView.
		return null;
	}

}
