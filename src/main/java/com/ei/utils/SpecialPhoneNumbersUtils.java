/*
 * Builds the cost label for a special phone number from its phone type and optional costs, and
 * decides whether such a number has any label to show. A number counts as valid when it has either
 * this computed label or a cost label already stored on it.
 */
package com.ei.utils;

import com.ei.EIApplication;
import com.ei.R;
import com.ei.bo.EISpecialPhoneNumber;
import com.ei.containers.Amount;

public class SpecialPhoneNumbersUtils {

    public static String getComputedCostLabel(EISpecialPhoneNumber.PhoneType phoneType, Amount costPerMinute, Amount costPerCall) {
        // Switching on a null type would throw NullPointerException, which is why the validity
        // check tests the type first.
        switch (phoneType) {
            case FREE_SERVICE_FREE_CALL:
                return EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_free_service_free_call);
            case FREE_SERVICE_PAID_CALL:
                return EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_free_service_paid_call);
            case PAID_SERVICE_PAID_CALL:
                if (costPerMinute == null && costPerCall == null) {
                    return null;
                }
                String callCostUnitText;
                String callCostPriceText;
                // When both costs are given, the per-minute cost is used and the per-call cost is
                // ignored.
                if (costPerMinute != null) {
                    callCostUnitText = EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_per_minute);
                    callCostPriceText = specificFormatter(costPerMinute);
                } else {
                    callCostUnitText = EIApplication.getResourcesContext().getApplicationContext().getString(R.string.sva_per_call);
                    callCostPriceText = specificFormatter(costPerCall);
                }
                // The formatted price fills the price key of the unit text, and that result fills
                // the callCost key of the paid-service template.
                String callCostText = Phrase.from(callCostUnitText).put("price", callCostPriceText).toString();
                String serviceLabel = Phrase.from(R.string.sva_paid_service_paid_call).put("callCost", callCostText).toString();
                return serviceLabel;
        }
        return null;
    }

    public static boolean isValidSpecialPhoneNumber(EISpecialPhoneNumber specialPhoneNumber) {
        if (specialPhoneNumber.getPhoneType() == null ||
                (getComputedCostLabel(specialPhoneNumber.getPhoneType(), specialPhoneNumber.getCostPerMinute(), specialPhoneNumber.getCostPerCall()) == null && specialPhoneNumber.getCostLabel() == null)) {
            return false;
        }
        return true;
    }

    public static String specificFormatter(Amount amount) {
        // Any dot in the amount's text form becomes a comma, so an amount printed as 12.5 gives
        // "12,5" followed by a space and the currency sign.
        return String.valueOf(amount.getAmount()).replace(".", ",") + " " + Amount.replaceCurrencyWithSign(amount.getCurrency());
    }

}
