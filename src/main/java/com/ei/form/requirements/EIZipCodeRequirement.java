/*
 * Accepts a value whose toString is exactly five ASCII digits, for example 12345, while 1234 or
 * 12345A fail; null and non-matching values mark the requirement unmet without adding an error
 * code.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

import java.util.regex.Pattern;

public class EIZipCodeRequirement extends EIRequirement {

    // Zip code made of exactly five digits
    public static final Pattern ZIP_CODE = Pattern.compile("^([0-9]{5})$");


    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean valid = true;

        if(object == null){
            valid = false;
            errors.setRequirementNotMet(this);
            return valid;
        }

        if(!ZIP_CODE.matcher(object.toString()).matches()){
            valid = false;
            errors.setRequirementNotMet(this);
        }

        return valid;
    }
}
