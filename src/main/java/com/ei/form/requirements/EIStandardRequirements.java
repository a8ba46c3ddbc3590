package com.ei.form.requirements;

/**
 * List of standard length and date chooser Restrictions.
 */
public class EIStandardRequirements {

    /**
     * Each of these is created by its getter on first use and then shared by every caller.
     */
    private static EILengthRequirement notNullLengthRequirement;
    private static EIDateChooserRequirement beforeTodayRequirement;
    private static EIDateChooserRequirement notBeforeTodayRequirement;

    /**
     * Static method to shorten the creation of this often used requirement.
     * @return the mandatory EILengthRequirement
     */
    public static EILengthRequirement getNotNullEILengthRequirement(){
        if(notNullLengthRequirement == null){
            // A minimum of NOT_NULL (1) and no maximum: any non-empty string passes, and null
            // fails with ERROR_NULL.
            notNullLengthRequirement = new EILengthRequirement(EILengthRequirement.NOT_NULL, -1); // not null
        }
        return notNullLengthRequirement;
    }

    /**
     * Static method to shorten the creation of this often used requirement.
     * @return the mandatory EIDateChooserRequirement
     */
    public static EIDateChooserRequirement getBeforeTodayRequirement(){
        if(beforeTodayRequirement == null){
            beforeTodayRequirement = new EIDateChooserRequirement(EIDateChooserRequirement.BEFORE_TODAY);
        }
        return beforeTodayRequirement;
    }

    /**
     * Static method to shorten the creation of this often used requirement.
     * @return the mandatory EIDateChooserRequirement
     */
    public static EIDateChooserRequirement getNotBeforeTodayRequirement(){
        if(notBeforeTodayRequirement == null){
            notBeforeTodayRequirement = new EIDateChooserRequirement(EIDateChooserRequirement.NOT_BEFORE_TODAY);
        }
        return notBeforeTodayRequirement;
    }
}
