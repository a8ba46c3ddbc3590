/*
 * Prefixes the unsigned text from the parent formatter with "+ " when Amount.isPositive() holds
 * and with "- " otherwise; any object that is not an Amount yields null.
 */
package com.ei.containers.amount.formatter;

import com.ei.containers.Amount;

public class SignedSpacedAmountFormatter extends UnsignedAmountFormatter {

    @Override
    public String format(final Object object, String... formatArgs) {
        if (object instanceof Amount) {
            final Amount currentAmount = (Amount) object;
            final String amountString = super.format(object, formatArgs);
            if (currentAmount.isPositive()) {
                return "+ " + amountString;
            }
            return "- " + amountString;
        }
        return null;
    }
}
