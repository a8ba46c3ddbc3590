/*
 * Checks a radio group selection: with NOT_EMPTY, a null value or one whose text is blank after
 * trimming fails with ERROR_EMPTY; any other requirement value accepts everything.
 */
package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

public class EIRadioGroupSelectionRequirement extends EIRequirement{


    /** Indicate a selection is required. */
    public final static int NOT_EMPTY = 1;
    public final static int ERROR_EMPTY = 1;

    public int requirement;

    public EIRadioGroupSelectionRequirement(int requirement){
        this.requirement = requirement;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        String objectString;

        // Null becomes an empty string so the one blank test below covers both cases; for example,
        // "  " trims to length 0 and fails.
        if(object != null){
            objectString = object.toString();
        }
        else{
            objectString = "";
        }

        if(requirement == NOT_EMPTY && (objectString == null || objectString.trim().length() == 0)){
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_EMPTY);
            return false;
        }
        else{
            return true;
        }
    }
}
