/*
 * Wraps a caller-supplied predicate as a requirement; null fails without calling the predicate.
 */
package com.ei.detail.form.requirements

class ReSimpleCheckRequirement(
    val isValid: (Any) -> Boolean,
    errorMessage: String? = null
) : ReFormRequirement(errorMessage) {

    override fun isValid(value: Any?): Boolean {
        if (value == null) {
            return false
        }
        return isValid.invoke(value)
    }
}
