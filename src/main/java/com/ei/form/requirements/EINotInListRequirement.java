/*
 * Rejects a value equal to any forbidden entry, comparing String pairs case-insensitively and
 * anything else with equals. The loop does not stop at a match, so duplicate entries add the error
 * code more than once.
 */
package com.ei.form.requirements;

import androidx.annotation.NonNull;

import com.ei.form.error.EIFormError;

public class EINotInListRequirement extends EIRequirement {

    public static final int ERROR_FORBIDDEN_VALUE = 5521;

    private Object[] forbiddenValues;

    public EINotInListRequirement(@NonNull Object[] forbiddenValues) {
        this.forbiddenValues = forbiddenValues;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean res = true;
        for(Object obj : forbiddenValues){

            // For example, a forbidden "Admin" rejects "admin"; equals is called on the entry, so
            // a null value never matches.
            if((obj instanceof String && object instanceof String && ((String) obj).equalsIgnoreCase(((String) object)))
                    || obj.equals(object)){
                res = false;
                errors.setRequirementNotMet(this);
                errors.getErrorCodes().add(ERROR_FORBIDDEN_VALUE);
            }
        }

        return res;
    }
}
