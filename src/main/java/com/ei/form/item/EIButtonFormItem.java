/*
 * Wraps a Button as a form item that carries no value. getObject and getValue give null, isEmpty
 * is false, and save and restore do nothing. The error state is forwarded to the button when the
 * button implements EIStateErrorInterface.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.Button;

import com.ei.views.EIStateErrorInterface;

public class EIButtonFormItem extends EIGenericFormItem implements EIWidgetInterface<Button> {
	protected final Button button;

	public EIButtonFormItem(Button button, View layout) {
		super(layout, null);
		this.button = button;
	}

	@Override
	public Object getObject() {
		return null;
	}

	@Override
    public Button getWidget() {
		return button;
	}
	

	public String getText() {
		return button.getText().toString();
	}
	
	public void setButtonText(String text) {
		button.setText(text);
	}

	@Override
	public boolean isInError() {
		// A widget that keeps its own error state wins. The base flag is consulted only for plain
		// buttons.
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
		// The base flag is set first, so isInError stays correct for buttons that keep no state of
		// their own.
		super.setInError(inError);
		if (getWidget() instanceof EIStateErrorInterface) {
			((EIStateErrorInterface) getWidget()).setInError(inError);
		}
	}

	@Override
	public void saveValue() {
		// Do nothing
	}

	@Override
	public void setValueFrom(EIGenericFormItem item) {
		// Do nothing
	}

	@Override
	public Object getValue() {
	    return null;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		button.setOnClickListener(onClickListener);
	}
}
