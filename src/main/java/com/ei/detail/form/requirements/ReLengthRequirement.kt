/*
 * Accepts a string only when its length lies within optional inclusive bounds; non-strings fail.
 */
package com.ei.detail.form.requirements

class ReLengthRequirement(
    private val minLength: Int? = null,
    private val maxLength: Int? = null,
    errorMessage: String? = null,
) : ReFormRequirement(errorMessage) {

    override fun isValid(value: Any?): Boolean {
        // For example, with minLength 2 and maxLength 4, "abc" passes and "" fails.
        return if (value is String) {
            (minLength == null || value.length >= minLength) && (maxLength == null || value.length <= maxLength)
        } else false
    }
}
