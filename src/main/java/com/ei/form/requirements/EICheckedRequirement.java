package com.ei.form.requirements;

import android.widget.CheckBox;

import com.ei.form.error.EIFormError;

public class EICheckedRequirement extends EIRequirement{

    private final boolean mustBeChecked;

    /**
     * Requirement for a checkbox. The constructor handles if the box must be checked or not.
     *
     * @param pMustBeChecked - if the checkbox must be checked or not
     */
    public EICheckedRequirement(boolean pMustBeChecked){
        this.mustBeChecked = pMustBeChecked;
    }


    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {

        // Any object that is not a CheckBox, including null, passes. A failing CheckBox adds no
        // error code.
        if(object instanceof CheckBox){
            return ((CheckBox)object).isChecked() == mustBeChecked;
        }

        return true;
    }
}
