/*
 * Describes one failed requirement on one form item: the item, optionally the requirement, a list
 * of integer error codes and an optional message object. The text is not stored. getErrorMessage
 * builds it on demand by passing this error to the message object.
 */
package com.ei.form.error;

import com.ei.form.item.EIGenericFormItem;
import com.ei.form.requirements.EIRequirement;
import com.ei.form.requirements.message.EIRequirementErrorMessage;

import java.util.ArrayList;

public class EIFormError {

	protected ArrayList<Integer>  errorCodes = new ArrayList<Integer>();
	protected EIGenericFormItem item;
	protected EIRequirement requirementNotMet;
	protected EIRequirementErrorMessage requirementErrorMessage;

	public EIFormError(EIGenericFormItem item, EIRequirement requirementNotMet,
			ArrayList<Integer> errorCodes) {
		this.item = item;
		this.requirementNotMet = requirementNotMet;
		this.errorCodes = errorCodes;
	}

	/**
	 * EIGenericFormItem.isValid uses this constructor to make a fresh error for each requirement
	 * and hand it to the check. requirementNotMet stays null unless a setter fills it.
	 */
	public EIFormError(EIGenericFormItem item) {
		this.errorCodes = new ArrayList<Integer>();
		this.item = item;
	}

	public ArrayList<Integer>  getErrorCodes() {
		return errorCodes;
	}

	/**
	 * Replaces the whole errorCodes list with the one passed in. The reference is stored, so later
	 * changes to that list show through.
	 */
	public void setErrorString(ArrayList<Integer> errorCodes) {
		this.errorCodes = errorCodes;
	}

	public String getErrorMessage() {
		// Gives null when no message object is attached. isValid attaches one only for
		// requirements wrapped in an EIRequirementErrorMessageHolder.
		return requirementErrorMessage != null ? requirementErrorMessage.getMessage(this) : null;
	}

	public EIGenericFormItem getItem() {
		return item;
	}

	public void setItem(EIGenericFormItem item) {
		this.item = item;
	}

	public EIRequirementErrorMessage getRequirementErrorMessage() {
		return requirementErrorMessage;
	}

	public void setRequirementErrorMessage(EIRequirementErrorMessage requirementErrorMessage) {
		this.requirementErrorMessage = requirementErrorMessage;
	}

	public EIRequirement getRequirementNotMet() {
		return requirementNotMet;
	}

	public void setRequirementNotMet(EIRequirement requirementNotMet) {
		this.requirementNotMet = requirementNotMet;
	}




}
