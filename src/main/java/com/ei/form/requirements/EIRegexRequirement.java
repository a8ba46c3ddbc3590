package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * Requirement verify a helper regular expressions.
 */
public class EIRegexRequirement extends EIRequirement {

    public static final int ERROR_REGEX_NO_MATCH = 5551;

    private String regExp;

    /**
     * Constructor.
     * @param pRegExp
     *          regular expressions to apply
     */
    public EIRegexRequirement(String pRegExp){
        regExp = pRegExp;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean res;

        // String.matches needs the whole string to match the pattern, not just part of it.
        if(object != null && object instanceof String && regExp != null){
            res = ((String)object).matches(regExp);

            if(!res){
                errors.setRequirementNotMet(this);
                errors.getErrorCodes().add(ERROR_REGEX_NO_MATCH);
            }
        }
        else{
            // With a pattern set, a null or non-String value fails. With no pattern, every value
            // passes.
            if(regExp != null) {
                errors.setRequirementNotMet(this);
                errors.getErrorCodes().add(ERROR_REGEX_NO_MATCH);
                return false;
            }

            // only verify if the object is a String and if regEspx is not null
            res = true;
        }
        return res;
    }
}
