package com.ei.controls.fragments.templates

import androidx.annotation.LayoutRes
import com.ei.detail.ReButtonElement
import com.ei.detail.form.textinput.ReTextInputElement
import com.ei.extensions.finish
import com.ei.utils.safeLet

/**
 * ReFragment with usual buttons for forms: Validate and cancel.
 */
abstract class ReButtonFormFragment : ReFormFragment() {

    open fun onFormCancelled() {
        finish()
    }

    /**
     * Adds "Validate and cancel" buttons
     * @param validateLabel label for validation button. Set to null to suppress adding validation button.
     * @param cancelLabel label for cancellation button. Set to null to suppress adding cancellation button.
     */
    open fun addValidateCancelButtons(
        validateLabel: String? = null,
        cancelLabel: String? = null
    ): Pair<ReButtonElement?, ReButtonElement?> {
        // Cancel is added before validate, so the buttons are added in that order.
        val cancelButton = cancelLabel?.let {
            ReButtonElement(
                cancelButtonLayoutId,
                it,
                { onFormCancelled() }
            ).also { addButton(it) }
        }

        val validateButton = if (validateLabel != null) {
            ReButtonElement(validateButtonLayoutId, validateLabel, { validateForm() }).also {
                // The validate label also becomes the last input's IME action, so the keyboard
                // action runs the same validateForm.
                var action = ReTextInputElement.ImeAction(validateLabel, { validateForm() })
                lastInputImeAction = action
                addButton(it)
            }
        } else null

        // Only when both buttons exist, accessibility reads validate before cancel even though it
        // was added after.
        safeLet(validateButton, cancelButton) { validateButton, cancelButton ->
            validateButton.accessibilityTraversalBefore = cancelButton
        }

        // The pair is (validate, cancel), with null for any button whose label was null.
        return validateButton to cancelButton
    }

    /**
     * Layout for cancel button.
     */
    @get:LayoutRes
    abstract val cancelButtonLayoutId: Int

    /**
     * Layout for validate button.
     */
    @get:LayoutRes
    abstract val validateButtonLayoutId: Int
}
