/*
 * Wraps an existing requirement and attaches an error message to it. Validation is passed
 * unchanged to the wrapped requirement, and callers read the message object through the getter.
 */
package com.ei.form.requirements.message;

import com.ei.form.error.EIFormError;
import com.ei.form.requirements.EIRequirement;

public class EIRequirementErrorMessageHolder extends EIRequirement {
	private final EIRequirement eiRequirement;
	/**
	 * Not final: it stays null after the single-argument constructor until
	 * setEIRequirementErrorMessage is called, so anyone reading the getter must handle null.
	 */
	private EIRequirementErrorMessage eiRequirementErrorMessage;
	
	public EIRequirementErrorMessageHolder(EIRequirement eiRequirement) {
		this.eiRequirement = eiRequirement;
	}
	public EIRequirementErrorMessageHolder(EIRequirement eiRequirement,
			EIRequirementErrorMessage eiRequirementErrorMessage) {
		this.eiRequirement = eiRequirement;
		this.eiRequirementErrorMessage = eiRequirementErrorMessage;
	}

	public EIRequirement getEiRequirement() 
	{
		return eiRequirement;
	}

	public EIRequirementErrorMessage getEiRequirementErrorMessage() {
		return eiRequirementErrorMessage;
	}
	

	@Override
	public boolean isObjectValid(Object object, EIFormError errorHolder) {
		return eiRequirement.isObjectValid(object, errorHolder);
	}
	
	public void setEIRequirementErrorMessage(EIRequirementErrorMessage eiRequirementErrorMessage)
	{
		this.eiRequirementErrorMessage = eiRequirementErrorMessage;
	}
	

}
