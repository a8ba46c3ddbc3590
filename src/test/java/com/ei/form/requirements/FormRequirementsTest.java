package com.ei.form.requirements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ei.form.error.EIFormError;

import org.junit.Test;

import java.util.Collections;

public class FormRequirementsTest {

    @Test
    public void lengthRequirementReportsTooShortTooLongAndNull() {
        EILengthRequirement requirement = new EILengthRequirement(3, 5, true);

        EIFormError errors = new EIFormError(null);
        assertFalse(requirement.isObjectValid("a b", errors));
        assertEquals(Collections.singletonList(EILengthRequirement.ERROR_TOO_SHORT), errors.getErrorCodes());

        errors = new EIFormError(null);
        assertFalse(requirement.isObjectValid("abcdef", errors));
        assertEquals(Collections.singletonList(EILengthRequirement.ERROR_TOO_LONG), errors.getErrorCodes());

        errors = new EIFormError(null);
        assertFalse(requirement.isObjectValid(null, errors));
        assertEquals(Collections.singletonList(EILengthRequirement.ERROR_NULL), errors.getErrorCodes());

        assertTrue(requirement.isObjectValid("a b c d", new EIFormError(null)));
    }

    @Test
    public void zipCodeRequirementAcceptsOnlyFiveDigits() {
        EIZipCodeRequirement requirement = new EIZipCodeRequirement();
        assertTrue(requirement.isObjectValid("54000", new EIFormError(null)));
        assertFalse(requirement.isObjectValid("5400", new EIFormError(null)));
        assertFalse(requirement.isObjectValid("54OOO", new EIFormError(null)));
    }
}
