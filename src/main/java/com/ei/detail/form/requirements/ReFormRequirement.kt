/*
 * Base for form validation rules. A rule is bound to one element through attachRequirement, and
 * isValid() then checks that element's current value.
 */
package com.ei.detail.form.requirements

import com.ei.detail.ReFormElement

abstract class ReFormRequirement(val errorMessage: String?) {

    var element: ReFormElement<*, *>? = null

    fun attachRequirement(attachedElement: ReFormElement<*, *>) {
        this.element = attachedElement
    }

    fun isValid(): Boolean {
        // Returns false until an element has been attached.
        return element?.let { isValid(it.value) } ?: false
    }

    abstract fun isValid(value: Any?): Boolean
}
