/*
 * Rejects a value whose toString contains any configured substring, testing them in order and
 * stopping at the first hit.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * Requirement to avoid invalid substring the value.
 *
 * Example: a String can't contain '@' or '$' characters...
 */
public class EIInvalidSubstringRequirement extends EIRequirement {

    private String[] invalidSubstring;

    public EIInvalidSubstringRequirement(String ... invalidSubstring){
        this.invalidSubstring = invalidSubstring;
    }


    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {

        // A null or empty list, or a null value, passes; a failure marks the requirement unmet but
        // adds no error code.
        if(invalidSubstring != null && invalidSubstring.length != 0 && object != null){
            for(String str : invalidSubstring){
                if(object.toString().contains(str)){
                    errors.setRequirementNotMet(this);
                    return false;
                }
            }
        }
        return true;
    }
}
