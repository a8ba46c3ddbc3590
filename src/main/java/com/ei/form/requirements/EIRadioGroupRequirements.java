package com.ei.form.requirements;

/**
 * List of standard RadioGroup Restrictions.
 */
public class EIRadioGroupRequirements {

    private static EIRadioGroupSelectionRequirement notEmptySelectionRequirement;

    /**
     * Static method to shorten the creation of this often used requirement.
     * @return the EIRadioGroupRequirement mandatory requirement
     */
    public static EIRadioGroupSelectionRequirement getNotEmptySelectionRequirement(){
        // Created on the first call; later calls return the same instance, so every caller shares
        // one requirement object.
        if(notEmptySelectionRequirement == null){
            notEmptySelectionRequirement = new EIRadioGroupSelectionRequirement(EIRadioGroupSelectionRequirement.NOT_EMPTY);
        }
        return notEmptySelectionRequirement;
    }
}
