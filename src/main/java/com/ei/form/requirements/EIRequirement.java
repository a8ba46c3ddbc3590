package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * Base of all field checks. Implementations return false on failure and usually record themselves
 * and an error code in errors.
 */
public abstract class EIRequirement {

    /** No requirement to apply. It's not specified if it's mandatory or not. */
    public final static int NONE = -1;


    /**
     * Indicate if the object is valid or not.
     * The given param is object because requirements are very differents
     * and see objects.
     * @param object
     *              - the object to check
     * @param errors
     *              - EIFormError with errors codes and error requirement can be add here
     * @return true if the object is valid or false otherwise.
     */
    public abstract boolean isObjectValid(Object object, EIFormError errors);

}
