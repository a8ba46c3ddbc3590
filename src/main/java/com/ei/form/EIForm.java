/*
 * Keeps form items in insertion order and validates them together, passing one shared error list
 * to each item so that the failures of all items collect in that list.
 */
package com.ei.form;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;
import com.ei.utils.Log;

import java.util.ArrayList;

public class EIForm {

	private ArrayList<EIGenericFormItem> items = new ArrayList<EIGenericFormItem>();

	public <T extends EIGenericFormItem> T addItem(T newItem) {
		items.add(newItem);
		return newItem;
	}

	public boolean isValid(ArrayList<EIFormError> errors) {
		boolean isFormItemValid = true;
		if(errors == null) {
			Log.e("Validating form with NP on errors. Please use " +
					"isValid(errors) with an initialized arraylist.");
		}
		
		for (EIGenericFormItem item : items) {
			// The non-short-circuit &= still runs each later item's checks after an earlier item
			// fails, so the error list gets every failure and not just the first.
			isFormItemValid &= item.isValid(errors);
		}
		return isFormItemValid;
	}

	public ArrayList<EIGenericFormItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<EIGenericFormItem> items) {
		this.items = items;
	}

}
