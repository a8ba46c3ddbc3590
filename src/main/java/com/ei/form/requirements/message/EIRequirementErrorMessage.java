/*
 * Contract for turning a failed form requirement into a message shown to the user.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;

public interface EIRequirementErrorMessage {
	public String getMessage(EIFormError eiFormError);
}
