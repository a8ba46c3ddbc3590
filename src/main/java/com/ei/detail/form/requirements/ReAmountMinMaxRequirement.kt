/*
 * Accepts a text value only when it parses as a number within optional inclusive bounds; a null
 * bound is not checked.
 */
package com.ei.detail.form.requirements

class ReAmountMinMaxRequirement(
    private val minValue: Double? = null,
    private val maxValue: Double? = null,
    errorMessage: String? = null,
) :
    ReFormRequirement(errorMessage) {

    override fun isValid(value: Any?): Boolean {
        if (value is String) {
            // A comma is read as the decimal point, so "2,5" is checked as 2.5. Non-strings and
            // unparsable text fall through to false.
            value.replace(",", ".").toDoubleOrNull()?.let {
                return (minValue == null || it >= minValue) && (maxValue == null || it <= maxValue)
            }
        }
        return false
    }
}
