/*
 * Error message source that ignores the error and always returns the one string given at
 * construction.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

public class EIRequirementErrorMessageSimple implements EIRequirementErrorMessage{
	private final String errorMessage;
	
	public EIRequirementErrorMessageSimple(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}
	@Override
	public String getMessage(EIFormError eiFormError) {
		return errorMessage;
	}
}
