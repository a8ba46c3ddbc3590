package com.ei.form.requirements;

/**
 * List of standard Spinner Restrictions.
 */
public class EISpinnerRequirements {

    private static EISpinnerSelectionRequirement notEmptySelectionRequirement;

    /**
     * Static method to shorten the creation of this often used requirement.
     * @return the EISpinnerRequirement mandatory requirement
     */
    public static EISpinnerSelectionRequirement getNotEmptySelectionRequirement(){
        // Created on the first call; later calls return the same instance, so every caller shares
        // one requirement object.
        if(notEmptySelectionRequirement == null){
            notEmptySelectionRequirement = new EISpinnerSelectionRequirement(EISpinnerSelectionRequirement.NOT_EMPTY);
        }
        return notEmptySelectionRequirement;
    }
}
