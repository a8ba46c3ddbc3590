package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EIGenericFormItem;

public class EISameFieldRequirement extends EIRequirement{

    public static final int ERROR_SAME_FIELD_OCCURRENCE = 5561;

    private final EIGenericFormItem otherField;

    /**
     * Indicates that the field value must be equals to specified field.
     *
     * @param pSameStringField
     *         - the item containing the same object value
     */
    public EISameFieldRequirement(EIGenericFormItem pSameStringField){
        this.otherField = pSameStringField;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean res;
        // A missing other field, or one with a null object, always fails, even when this value is
        // null too. Otherwise the other object's equals decides.
        if(otherField != null && otherField.getObject() != null){
            res = otherField.getObject().equals(object);
        }
        else{
            res = false;
        }
        if(!res){
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_SAME_FIELD_OCCURRENCE);
        }
        return res;
    }
}
