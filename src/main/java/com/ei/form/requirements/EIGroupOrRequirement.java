package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

public class EIGroupOrRequirement extends EIRequirement {

    private final EIRequirement[] requirements;

    /**
     * Manages a group of requirements, which only one must be valid to be accepted. Each requirement
     * is checked and if any is OK, the overall requirement is met.
     * @param pRequirements - requirements to check.
     */
    public EIGroupOrRequirement(EIRequirement... pRequirements){
        this.requirements = pRequirements;
    }


    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean res = false;

        // Every requirement is evaluated even after one passes, so failing ones may still add
        // their error codes. An empty group never passes.
        for(EIRequirement requirement : requirements){
            if(requirement.isObjectValid(object, errors)){
                res = true;
            }
        }

        return res;
    }
}
