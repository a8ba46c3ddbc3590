package com.ei.form.requirements;

import com.ei.form.error.EIFormError;
import com.ei.form.item.EITextInputFormItem;

import java.util.Locale;

/**
 * BIC requirement.
 */

public class EIBicRequirement extends EIRequirement {

    /**
     * Error codes added to the error list. Each check returns at once on failure, so only the
     * first failing check adds its code.
     */
    public static final int ERROR_NULL = 1;
    public static final int ERROR_BAD_LENGTH = 2;
    public static final int ERROR_BAD_STATE = 3;
    public static final int ERROR_DONT_MATCH = 4;

    // Optional IBAN field to compare its country code to the BIC country code
    private final EITextInputFormItem ibanField;

    //</editor-fold>
    // ------------------------------------------------------------------------------------
    //<editor-fold desc=" Constructor ">
    public EIBicRequirement(){
        // Without an IBAN field the country match check is skipped.
        this.ibanField = null;
    }

    public EIBicRequirement(EITextInputFormItem ibanField) {
        this.ibanField = ibanField;
    }
    //</editor-fold>
    // ------------------------------------------------------------------------------------
    //<editor-fold desc=" Public Methods ">

    @Override
    public boolean isObjectValid(Object object, EIFormError errors) {

        if (object == null) {
            // Handle validation for null object
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_NULL);
            return false;
        }

        // Spaces are removed and letters upper-cased before every check, so "abcd fr pp" is
        // checked as "ABCDFRPP".
        final String bic = object.toString().replace(" ", "").toUpperCase(Locale.getDefault());

        if (!checkLength(bic)) {
            // Handle validation for invalid length
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_LENGTH);
            return false;
        }

        // Must run after the length check, which guarantees at least 8 characters for substring(4,
        // 6).
        if (!checkState(bic)) {
            // Handle validation for invalid state
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_BAD_STATE);
            return false;
        }

        // checkMatch is reached only when an IBAN field was given, so it can use ibanField without
        // a null check.
        if (!(ibanField == null || checkMatch(bic))) {
            // Handle validation for mismatched IBAN and BIC
            errors.setRequirementNotMet(this);
            errors.getErrorCodes().add(ERROR_DONT_MATCH);
            return false;
        }

        // All checks passed, BIC is valid
        return true;
    }

    //</editor-fold>
    // ------------------------------------------------------------------------------------
    //<editor-fold desc=" Private Methods ">

    /**
     * Checks that the BIC is 8 or 11 characters long.
     *
     * @param totest - string to check
     * @return true if string respect length
     */
    private boolean checkLength(String totest) {

        // BIC is only 8 characters long if it refers to the primary office, else it is also
        // important to know in which subsidiary or branch the customer keeps its account.
        // That information is contained in the last three characters of the Bank code,
        // it is optional.
        return totest.length() == 8 || totest.length() == 11;
    }

    /**
     * Checks that the 5th and 6th characters of the BIC are a known country code.
     *
     * @param totest - string to check
     * @return true if state is found
     */
    private boolean checkState(String totest) {

		/*
		 * The first 4 characters of a BIC are letters and determine the
		 * bank code. 5-6th characters are letters and determine the
		 * country code for the current BIC. They are required to match the IBAN
		 * country code.
		 */
        String code = totest.substring(4, 6);
        // A country is known when it is a key of the IBAN length table, so both requirements
        // accept the same countries.
        return EIIbanRequirement.getStateCode().containsKey(code);
    }

    /**
     * Checks that the 5th and 6th characters of the BIC correspond to the
     * country code of the IBAN field.
     *
     * @param totest - string to check
     * @return true if the country codes match or the IBAN field has no text
     */
    private boolean checkMatch(String totest) {

        // An IBAN field with no text does not block the BIC.
        if (ibanField.getInputText() == null) {
            return true;
        }

        final String ibanText = ibanField.getInputText().replace(" ", "").toUpperCase(Locale.getDefault());
        // Text of fewer than two characters, including an empty or all-space field, cannot hold a
        // country code and counts as a mismatch.
        if (ibanText.length() < 2) {
            return false;
        }

		/*
		 * The first 4 characters of a BIC are letters and determine the
		 * bank code. 5-6th characters are letters and determine the
		 * country code for the current BIC. They are required to match the IBAN
		 * country code.
		 */
        String code = totest.substring(4, 6);
        // Example: an IBAN starting "FR76" and the BIC "ABCDFRPP" both give "FR".
        String iban = ibanText.substring(0, 2);
        return code.equals(iban);
    }

    //</editor-fold>
    // ------------------------------------------------------------------------------------
}
