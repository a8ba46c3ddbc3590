/*
 * Passes only when the value is a Boolean equal to mustBeChecked; null and other types fail.
 */
package com.ei.detail.form.requirements

class ReCheckedRequirement(
    private val mustBeChecked: Boolean = true,
    errorMessage: String? = null
) : ReFormRequirement(errorMessage) {

    override fun isValid(value: Any?): Boolean {
        return value is Boolean && value == this.mustBeChecked
    }
}
