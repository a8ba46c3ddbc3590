/*
 * Requires a non-null value; an empty string also counts as missing.
 */
package com.ei.detail.form.requirements

class ReNotNullRequirement(errorMessage: String? = null) : ReFormRequirement(errorMessage) {

    override fun isValid(value: Any?): Boolean {
        return if (value is String) {
            value.isNotEmpty()
        } else value != null
    }
}
