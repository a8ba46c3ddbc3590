/*
 * Returns one of two fixed messages, chosen by whether the form error's item is empty.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

public class EIRequirementErrorMessageEmptyOrBad implements EIRequirementErrorMessage {
	private final String emptyMessage;
	private final String badMessage;
	
	public EIRequirementErrorMessageEmptyOrBad(String emptyMessage, String badMessage)
	{
		this.emptyMessage = emptyMessage;
		this.badMessage = badMessage;
	}
	
	@Override
	public String getMessage(EIFormError eiFormError) {
		// An empty item selects the empty-field text; any non-empty item, such as a filled but
		// rejected value, gets the bad-value text.
		if (eiFormError.getItem().isEmpty())
		{
			return emptyMessage;
		}else{
			return badMessage;
		}
	}	
}
