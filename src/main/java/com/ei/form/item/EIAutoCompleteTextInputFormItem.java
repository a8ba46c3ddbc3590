/*
 * A text input item backed by an AutoCompleteTextView. It reads and writes the view's text
 * directly, and a click on the optional title moves focus into the field.
 */
package com.ei.form.item;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

public class EIAutoCompleteTextInputFormItem extends EITextInputFormItem {
	protected final AutoCompleteTextView autoCompleteTextView;

	public EIAutoCompleteTextInputFormItem(AutoCompleteTextView autoCompleteTextView, TextView title, View layout) {
		super(autoCompleteTextView, title, layout);
		this.autoCompleteTextView = autoCompleteTextView;
		// The title is optional, so the focus-on-click behaviour is wired only when one is given.
		if(title != null) {
			title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EIAutoCompleteTextInputFormItem.this.autoCompleteTextView.requestFocus();
				}
			});
		}
	}

	@Override
	public Object getObject() {
		return autoCompleteTextView.getText().toString();
	}

	@Override
    public AutoCompleteTextView getWidget() {
		return autoCompleteTextView;
	}

	@Override
	public String getInputText() {
		return autoCompleteTextView.getText().toString();
	}

	@Override
	public boolean isEmpty() {
		// Whitespace-only text counts as empty: "  " trims to length 0.
		return ((autoCompleteTextView.getText().toString()).trim().length() == 0);
	}

	@Override
	public void setInputText(String text) {
		autoCompleteTextView.setText(text);
	}

}
