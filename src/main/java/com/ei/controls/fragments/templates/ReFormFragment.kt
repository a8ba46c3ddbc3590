/*
 * Turns the detail fragment into a form by giving each visible text input a keyboard action: Next
 * moves on to a following input, and the last input runs validation. These actions are recomputed
 * whenever a form element is added or lastInputImeAction is replaced. validateForm checks the
 * requirements of visible form elements and reports the result to the subclass through
 * onFormValidated or onFormValidationFailed.
 */
package com.ei.controls.fragments.templates

import android.os.Bundle
import android.view.WindowManager
import android.view.inputmethod.EditorInfo

import com.ei.detail.ReElement
import com.ei.detail.ReFormElement
import com.ei.detail.form.ReFocusThiefElement
import com.ei.detail.form.requirements.ReFormRequirement
import com.ei.detail.form.textinput.ReTextInputElement
import com.ei.extensions.hideKeyboard

abstract class ReFormFragment : ReDetailFragment() {

    init {
        // Keeps this instance, and with it the element lists, across configuration changes.
        retainInstance = true
    }

    /**
     * Hides the keyboard; used for an input whose next visible element is not a text input.
     */
    open val defaultImeAction = ReTextInputElement.ImeAction(null, { it.hideKeyboard() }, EditorInfo.IME_ACTION_NEXT)

    open val nextIsTextInputImeAction = ReTextInputElement.ImeAction(null, actionType = EditorInfo.IME_ACTION_NEXT)

    open var lastInputImeAction = ReTextInputElement.ImeAction(null, { validateForm() })
        set(value) {
            field = value
            // Reapplies the actions so the new value reaches the current last input at once.
            updateKeyboardImeAction()
        }

    open val alwaysHideKeyboardOnStartUp = false

    open val clearFocusOnStartUp = false

    open val softInputModeWhenKeyboardHiddenOnStartUp = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN

    override fun <T : ReElement> addElement(element: T, position: Int?) = super.addElement(element, position).apply {
        if(element is ReFormElement<*, *>) updateKeyboardImeAction()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if(clearFocusOnStartUp) addElement(ReFocusThiefElement())

        if(alwaysHideKeyboardOnStartUp) {
            activity?.window?.setSoftInputMode(softInputModeWhenKeyboardHiddenOnStartUp)
        }
    }

    fun updateKeyboardImeAction() {
        // Resets every top-level text input, visible or not, before the visible ones are refined
        // below.
        elements.filterIsInstance<ReTextInputElement>().forEach { it.imeAction = defaultImeAction }

        visibleFormElements().lastOrNull()?.let { if(it is ReTextInputElement) it.imeAction = lastInputImeAction }

        var isPreviousInput: Boolean? = null

        // Walks backwards, so isPreviousInput tells whether the next visible element is a text input.
        visibleFormElements().reversed().forEach { element ->
            val isInput = element is ReTextInputElement

            // Example with visible elements input A, input B, non-input S, input C: walking C, S,
            // B, A gives C the last action (null), B the default (false) and A the next action
            // (true).
            if(isInput) when (isPreviousInput) {
                true -> (element as ReTextInputElement).imeAction = nextIsTextInputImeAction
                false -> (element as ReTextInputElement).imeAction = defaultImeAction
                null -> (element as ReTextInputElement).imeAction = lastInputImeAction
            }

            isPreviousInput = isInput
        }
    }

    open fun validateForm() {
        // Includes sub-elements but skips hidden ones, so a hidden field never blocks validation.
        val failedRequirements = visibleFormElements().flatMap { it.requirements }.filter { !it.isValid() }

        if(failedRequirements.isEmpty()) onFormValidated()
        else onFormValidationFailed(failedRequirements)
    }

    fun visibleFormElements() = getElementsWithSubElements().filterIsInstance<ReFormElement<*, *>>().filter { it.visible }

    abstract fun onFormValidated()

    abstract fun onFormValidationFailed(unmatchedRequirements: List<ReFormRequirement>)


}
