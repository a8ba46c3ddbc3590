/*
 * Base class for form items. It holds the layout, an optional title, requirements, listeners, an
 * error flag and message, a serializable restore value and a map of replacement view ids.
 * Subclasses supply getObject, which requirements check; getValue, which becomes a request
 * parameter; isEmpty; and saveValue and setValueFrom, which pass state through rawRestoreValue.
 * isValid checks each requirement against getObject and adds an EIFormError to the caller's list
 * for each one that fails.
 */
package com.ei.form.item;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;
import com.ei.form.requirements.message.EIRequirementErrorMessageEmptyOrBad;
import com.ei.form.requirements.message.EIRequirementErrorMessageHolder;
import com.ei.form.requirements.message.EIRequirementErrorMessageSimple;
import com.ei.webservice.RequestParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class EIGenericFormItem {

	/**
	 * Written by a subclass's saveValue and read by another item's setValueFrom. Its concrete type
	 * depends on the subclass, for example a Boolean, an Integer position or an EIDateSaver.
	 */
	private Serializable rawRestoreValue;

	public enum EIInputMethod {
		KEYBOARD, OTHER;
	}
	
	/**
	 * Listener of items used to trigger validation when user type
	 */
	public interface EIFormItemListener {
		/**
		 * Triggered by update on any item of the list of attached items.
		 * @param objVal The new object of widget that have been updated.
		 */
		void onItemValueChanged(Object objVal);
	}

	/**
	 * addListener avoids duplicates, but getListeners returns this live list, so callers can
	 * change it directly.
	 */
	private ArrayList<EIFormItemListener> listeners;

	private final TextView title;
	private ArrayList<EIRequirement> requirements = new ArrayList<EIRequirement>();
	private CharSequence errorMessage;
	private View layout;
	private boolean inError;

	/**
	 * Maps an old view id to a replacement id and is read by getEIViewId.
	 */
	private final SparseIntArray eiNewIdMap;
	
	public EIGenericFormItem(View layout, TextView title) {
		this.inError = false;
		this.eiNewIdMap = new SparseIntArray();
		this.layout = null;
		this.listeners = new ArrayList<EIGenericFormItem.EIFormItemListener>();
		this.layout = layout;
		this.title = title;
		this.requirements = new ArrayList<EIRequirement>();
	}

	public EIGenericFormItem(View layout) {
		this(layout, null);
	}

	public void addListener(EIFormItemListener listener) {
		// contains uses equals, so adding the same listener twice leaves only one entry.
		if (!getListeners().contains(listener)) {
			getListeners().add(listener);
		}
	}

	public void addRequirement(EIRequirement requirement) {
		requirements.add(requirement);
	}

	public void addRequirement(EIRequirement[] eiRequirements) {
		for (EIRequirement requirement : eiRequirements) {
			this.requirements.add(requirement);
		}
	}
	
	public void addRequirement(List<EIRequirement> eiRequirements) {
		this.requirements.addAll(eiRequirements);
	}

	public void addRequirement(EIRequirement requirement, String errorMessage) {
		addRequirement(requirement, new EIRequirementErrorMessageSimple(errorMessage));
	}

	public void addRequirement(EIRequirement requirement, String errorMessage, String errorMessageEmpty) {
		addRequirement(requirement, new EIRequirementErrorMessageEmptyOrBad(errorMessage, errorMessageEmpty));
	}

	public void addRequirement(EIRequirement requirement, EIRequirementErrorMessage errorMessage) {
		// Wrapping the requirement lets isValid recognise it and attach the message to any error
		// it produces.
		requirements.add(new EIRequirementErrorMessageHolder(requirement, errorMessage));
	}

	public int getEIViewId(int newIdNumber) {
		// SparseIntArray.get gives 0 for a missing key, so only positive mapped ids count. After
		// setNewEIViewId(5, 12), getEIViewId(5) gives 12 and getEIViewId(7) gives 7.
		int res = this.eiNewIdMap.get(newIdNumber);
		if (res > 0) {
			return res;
		}
		return newIdNumber;
	}

	public CharSequence getErrorMessage() {
		return errorMessage;
	}

	public EIInputMethod getInputMethod() {
		return EIInputMethod.OTHER;
	}

	public abstract Object getObject();

	public View getLayout() {
		return layout;
	}

	public ArrayList<EIFormItemListener> getListeners() {
		return listeners;
	}

	public Serializable getRawRestoreValue() {
		return this.rawRestoreValue;
	}

	public ArrayList<EIRequirement> getRequirements() {
		return requirements;
	}

	public TextView getTitle() {
		return title;
	}

	public abstract Object getValue();

	public void hideInputMethod() {

	}

	public abstract boolean isEmpty();

	public boolean isInError() {
		return this.inError;
	}

	public boolean isValid(ArrayList<EIFormError> errors) {
		boolean isItemValid = true; // we assume it's valid until a requirement
									// tells otherwise...

		for (EIRequirement requirement : requirements) {
			// A new error is made for each requirement, so codes written during one check never
			// carry over into the next. Errors for passing checks are dropped.
			EIFormError tempErrorOfItem = new EIFormError(this);
			// getObject is called again for each requirement, so every check sees the widget's
			// current state.
			if (!requirement.isObjectValid(getObject(), tempErrorOfItem)) {
				if (requirement instanceof EIRequirementErrorMessageHolder) {
					tempErrorOfItem.setRequirementErrorMessage(((EIRequirementErrorMessageHolder)requirement).getEiRequirementErrorMessage());
				}
				// errors must be non-null whenever a requirement fails.
				errors.add(tempErrorOfItem);
				isItemValid = false;
			}
		}

		return isItemValid;
	}

	public void setVisible(boolean visible) {
		if (visible) {
			// layout must be non-null here. EIHiddenFormItem passes null, for example.
			layout.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the layout's space, unlike INVISIBLE.
			layout.setVisibility(View.GONE);
		}
	}

	public boolean isUserEditable() {
		return true;
	}

	public void removeAllRequirements() {
		this.requirements.clear();
	}

	public abstract void saveValue();

	public void setErrorMessage(CharSequence errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setInError(boolean inError) {
		this.inError = inError;
	}

	public void setNewEIViewId(int oldId, int newId) {
		this.eiNewIdMap.put(oldId, newId);
	}

	public void setRawRestoreValue(Serializable rawRestoreValue) {
		this.rawRestoreValue = rawRestoreValue;
	}

	public void setRequirements(ArrayList<EIRequirement> requirements) {
		this.requirements = requirements;
	}

	public void setTitle(String newTitle) {
		// title must be non-null. Subclasses built with a null title cannot use this.
		title.setText(newTitle);
	}

	public abstract void setValueFrom(EIGenericFormItem item);

	public void showInputMethod() {

	}

	public RequestParameter toRequestParameter(String key) {
		// Uses getValue rather than getObject, so for example a date item sends formatted text and
		// a checkbox sends its Boolean.
		return new RequestParameter(key, getValue());
	}

}
