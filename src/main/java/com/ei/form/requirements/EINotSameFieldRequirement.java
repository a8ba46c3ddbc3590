package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;

public class EINotSameFieldRequirement extends EIRequirement {

    private final EIGenericFormItem otherField;

    /**
     * Indicates that the field value must be different from specified string.
     * @param forbiddenString
     *         - the forbidden string from the current field
     */
    public EINotSameFieldRequirement(EIGenericFormItem forbiddenString){
        this.otherField = forbiddenString;
    }

    /**
     * Fails when the value equals the other field's object. When the other field or its object is
     * null, only a null value fails.
     */
    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        errors.setRequirementNotMet(this);

        // Handle the case where otherField is null or otherField.getObject() is null
        if (otherField == null || otherField.getObject() == null) {
            // Valid only if the object is not null
            return object == null ? false : true;
        }

        return !otherField.getObject().equals(object);
    }
}
