package com.ei.form.requirements;

import com.ei.form.error.EIFormError;

/**
 * Requirement for the length of a string.
 * The String can have a minimum length or a
 * maximum length or both.
 *
 */
public class EILengthRequirement extends EIRequirement {

    /** Minimum length of a non empty string. */
    public static final int NOT_NULL = 1;
    public static final int ERROR_TOO_SHORT = 5531;
    public static final int ERROR_TOO_LONG = 5532;
    public static final int ERROR_NULL = 5533;

    /**
     * The value -1 disables the corresponding bound.
     */
    private int minLength;
    private int maxLength;
    private boolean ignoreSpaces = false;

    /**
     * Create a requirement for the minimum length of a string.
     * @param pMinLength - the minimum length for the string
     * @param pMaxLength
     *      - the maximum length of the string. If the maximum length is not necessary,
     *          use -1.
     */
    public EILengthRequirement(int pMinLength, int pMaxLength){
        this.minLength = pMinLength;
        this.maxLength = pMaxLength;
    }

    /**
     * Create a requirement for the minimum length of a string.
     * @param pMinLength - the minimum length for the string
     * @param pMaxLength
     *      - the maximum length of the string. If the maximum length is not necessary,
     *          use -1.
     * @param pIgnoreSpaces - to comptabilize the length of the string, if spaces are considered
     *                  as character or not. Default is false.
     */
    public EILengthRequirement(int pMinLength, int pMaxLength, boolean pIgnoreSpaces){
        this.minLength = pMinLength;
        this.maxLength = pMaxLength;
        this.ignoreSpaces = pIgnoreSpaces;
    }

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {
        boolean res = true;

        // A null value fails whenever a minimum is set, even a minimum of 0.
        if(object == null){
            // null is accepted only if no minimum length is specified
            if (minLength != -1) {
                errors.setRequirementNotMet(this);
                errors.getErrorCodes().add(ERROR_NULL);
                return false;

            }
        }
        else{
            String objStr = object.toString();
            // With ignoreSpaces only ' ' is removed; tabs and other whitespace still count.
            // Example: "a b" has length 2 when ignoring spaces, 3 otherwise.
            int length = ignoreSpaces ? objStr.replace(" ", "").length() : objStr.length();

            // Does not return here, so the maximum check still runs afterwards.
            if(minLength != -1 && length < minLength){
                errors.setRequirementNotMet(this);
                errors.getErrorCodes().add(ERROR_TOO_SHORT);
                res = false;
            }

            if(maxLength != -1){
                if(length > maxLength){
                    errors.setRequirementNotMet(this);
                    errors.getErrorCodes().add(ERROR_TOO_LONG);
                    return false;
                }
            }
        }
        return res;

    }
}
